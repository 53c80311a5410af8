/*
 * Draws constellation manifestation entities on a baked player model. For each render pass it
 * swaps in the slim or classic model based on the constellation id, picks a per-id texture, and
 * scales the entity by grade. The texture comes from the id unless the lookup fails or the grade
 * is HISTORICAL, in which case the fallback texture is used. The swap mutates the inherited model
 * field, so render puts the previous model back in a finally block.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.npc.ConstellationManifestationEntity;
import com.jz.jeremistensura.npc.NpcConstellation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders constellation manifestations on the slim or classic player model. */
public final class ConstellationManifestationRenderer extends HumanoidMobRenderer<ConstellationManifestationEntity, PlayerModel<ConstellationManifestationEntity>> {
    /**
     * Used when byIdOrName finds nothing or the constellation is HISTORICAL.
     */
    private static final ResourceLocation FALLBACK = texture("mass_production_maker");
    /**
     * Same instance the superclass received; the model field is set back to it after each render.
     */
    private final PlayerModel<ConstellationManifestationEntity> classicModel;
    private final PlayerModel<ConstellationManifestationEntity> slimModel;

    public ConstellationManifestationRenderer(EntityRendererProvider.Context ctx) {
        // The classic model is passed to the superclass, with a shadow radius of 0.55.
        super(ctx, createModel(ctx, false), 0.55F);
        classicModel = model;
        slimModel = createModel(ctx, true);
    }

    private static PlayerModel<ConstellationManifestationEntity> createModel(EntityRendererProvider.Context ctx, boolean slim) {
        PlayerModel<ConstellationManifestationEntity> playerModel = new PlayerModel<>(ctx.bakeLayer(
                slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim);
        // Show the base parts only; the outer hat/jacket/sleeve/pants layers stay hidden.
        playerModel.setAllVisible(true);
        playerModel.hat.visible = false;
        playerModel.jacket.visible = false;
        playerModel.leftSleeve.visible = false;
        playerModel.rightSleeve.visible = false;
        playerModel.leftPants.visible = false;
        playerModel.rightPants.visible = false;
        return playerModel;
    }

    @Override
    public ResourceLocation getTextureLocation(ConstellationManifestationEntity entity) {
        // A known, non-historical id maps to textures/entity/constellation/<id>.png, so every such
        // id needs a matching texture file.
        return NpcConstellation.byIdOrName(entity.getConstellationId())
                .filter(value -> value.grade() != NpcConstellation.Grade.HISTORICAL)
                .map(value -> texture(value.id()))
                .orElse(FALLBACK);
    }

    @Override
    public void render(ConstellationManifestationEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        String id = entity.getConstellationId();
        // The previous model is saved so that finally can restore it even if super.render throws.
        PlayerModel<ConstellationManifestationEntity> previousModel = model;
        model = usesSlimModel(id) ? slimModel : classicModel;
        // Keep the outer player layers hidden for this render pass.
        setOverlayVisibility(false);
        try {
            super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        } finally {
            // The outer layers are hidden again on the swapped-in model before the original model
            // is restored.
            setOverlayVisibility(false);
            model = previousModel;
        }
    }

    @Override
    protected void scale(ConstellationManifestationEntity entity, PoseStack poseStack, float partialTickTime) {
        // MYTH grade draws at 1.3 times size, any other known grade at 1.08, and an unknown id at
        // 1.0.
        float s = NpcConstellation.byIdOrName(entity.getConstellationId())
                .map(value -> value.grade() == NpcConstellation.Grade.MYTH ? 1.3F : 1.08F)
                .orElse(1.0F);
        poseStack.scale(s, s, s);
    }

    private static boolean usesSlimModel(String id) {
        // A null id falls back to the classic model; the id comparisons ignore case.
        if (id == null) return false;
        // Constellations drawn with the slim (Alex) model; all others use the classic model.
        return "witch_who_consumed_half_the_world".equalsIgnoreCase(id)
                || "mass_production_maker".equalsIgnoreCase(id)
                || "scribe_of_heaven".equalsIgnoreCase(id)
                || "secretive_plotter".equalsIgnoreCase(id)
                || "ceaseless_maelstrom".equalsIgnoreCase(id)
                || "emperor_of_heroes".equalsIgnoreCase(id);
    }

    private static ResourceLocation texture(String id) {
        return ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, "textures/entity/constellation/" + id + ".png");
    }

    /**
     * Acts on whichever model the field holds at call time, so in render it affects the swapped-in
     * model.
     */
    private void setOverlayVisibility(boolean visible) {
        model.hat.visible = visible;
        model.jacket.visible = visible;
        model.leftSleeve.visible = visible;
        model.rightSleeve.visible = visible;
        model.leftPants.visible = visible;
        model.rightPants.visible = visible;
    }
}
