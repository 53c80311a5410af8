// Stand-in (stubs/) for Minecraft's HumanoidModel.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart hat = new ModelPart();
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();

    /**
     * Ignores root; Minecraft reads the parts from it.
     */
    public HumanoidModel(ModelPart root) {
    }

    public void setAllVisible(boolean visible) {
        hat.visible = visible;
        head.visible = visible;
        body.visible = visible;
    }
}
