/*
 * GeckoLib item renderer for the sword, drawn at 0.36 scale and turned half a turn. It gives held
 * and non-held display contexts different instance ids, so each keeps its own GeckoLib animation
 * state.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.item.FourTigerEvilCuttingSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class FourTigerEvilCuttingSwordRenderer extends GeoItemRenderer<FourTigerEvilCuttingSwordItem> {
    /**
     * Only the sign bit is set, so XOR with it flips the top bit and leaves the rest of the id
     * unchanged.
     */
    private static final long STATIC_RENDER_MASK = Long.MIN_VALUE;

    public FourTigerEvilCuttingSwordRenderer() {
        super(new FourTigerEvilCuttingSwordModel());
        // Shrinks the model to 36% of its geometry size.
        withScale(0.36F);
    }

    @Override
    public void preRender(PoseStack poseStack, FourTigerEvilCuttingSwordItem animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                          int packedLight, int packedOverlay, int renderColor) {
        // The rotation is applied after the superclass pre-render transforms.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, renderColor);
        // Turn the model 180 degrees around the Y axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(180F));
    }

    @Override
    public long getInstanceId(FourTigerEvilCuttingSwordItem animatable) {
        // An id of 5 shown in the GUI becomes 5 ^ Long.MIN_VALUE, a negative number, so it never
        // collides with the held id 5.
        long instanceId = super.getInstanceId(animatable);
        // Views other than the held ones get a separate instance id by flipping the top bit.
        return isHeld(renderPerspective) ? instanceId : instanceId ^ STATIC_RENDER_MASK;
    }

    private static boolean isHeld(ItemDisplayContext mode) {
        // A null display context counts as held, so its id is left unchanged.
        return mode == null
                || mode == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || mode == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || mode == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || mode == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }
}
