// Stand-in (stubs/) for GeckoLib's GeoItemRenderer.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;
    protected ItemDisplayContext renderPerspective;
    protected float scaleWidth = 1F;

    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }

    public GeoItemRenderer<T> withScale(float scale) {
        this.scaleWidth = scale;
        return this;
    }

    /**
     * Uses the item's identity hash, so every stack of one item shares an id; GeckoLib reads the
     * stack's own id.
     */
    public long getInstanceId(T animatable) { return System.identityHashCode(animatable); }

    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int renderColor) {
        poseStack.scale(scaleWidth, scaleWidth, scaleWidth);
    }
}
