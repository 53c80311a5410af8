// Stand-in (stubs/) for Minecraft's PlayerModel: the outer layers can be shown or hidden.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Each outer layer is a new part here, unlike Minecraft, which takes it from the root.
     */
    public final ModelPart jacket = new ModelPart();
    public final ModelPart leftSleeve = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftPants = new ModelPart();
    public final ModelPart rightPants = new ModelPart();
    public final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        jacket.visible = leftSleeve.visible = rightSleeve.visible = leftPants.visible = rightPants.visible = visible;
    }
}
