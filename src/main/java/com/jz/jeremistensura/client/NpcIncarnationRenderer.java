/*
 * Draws NPC incarnation entities as player-shaped humanoids, choosing each entity's texture from
 * its skin name. A fixed set of names maps to dedicated textures, and any other name maps to one
 * of the generic textures. For each draw call, render points the inherited model at either the
 * classic or the slim player model, based on the skin name. It also switches the outer overlay
 * layers on for a few skins, then restores both afterwards. scale enlarges entities flagged with
 * divineKi.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class NpcIncarnationRenderer extends HumanoidMobRenderer<NpcIncarnationEntity, PlayerModel<NpcIncarnationEntity>> {
    /**
     * Each incarnation id resolves under textures/entity/incarnation, so "ember_quill" becomes
     * jeremis_tensura:textures/entity/incarnation/ember_quill.png. The first two ids differ only
     * by the trailing underscore, and that underscore is what keeps these two textures apart.
     */
    private static final ResourceLocation JEREMI_3639_DEFENDER = incarnationTexture("skyward_fox_");
    private static final ResourceLocation JEREMI_3639_BERSERKER = incarnationTexture("skyward_fox");
    private static final ResourceLocation ARCHELONIV = incarnationTexture("ember_quill");
    private static final ResourceLocation DUCK912 = incarnationTexture("river_stone");
    private static final ResourceLocation JACKARIF = incarnationTexture("maple_drift");
    private static final ResourceLocation NIXILYY = incarnationTexture("hollow_reed");
    private static final ResourceLocation SACRIFICED_SHADOW = incarnationTexture("sacrificed_shadow");
    private static final ResourceLocation K0R0SUK3 = incarnationTexture("iron_lantern");
    private static final ResourceLocation KYRGIOS = incarnationTexture("pale_comet");
    private static final ResourceLocation THEATRE_MASTER = incarnationTexture("theatre_master");
    private static final ResourceLocation DUSTELYSIAN = incarnationTexture("quiet_harbor");
    private static final ResourceLocation ALOOFLIME171101 = incarnationTexture("copper_wren");
    private static final ResourceLocation MATEJ1002 = incarnationTexture("amber_tide");
    private static final ResourceLocation SAKAI_FUSHIGURO = incarnationTexture("silver_thistle");
    private static final ResourceLocation THE_SMERF_LORD = incarnationTexture("frost_meadow");
    private static final ResourceLocation LUMIXOCTO = incarnationTexture("cinder_vale");
    /**
     * Both models are built once per renderer and shared by every entity it draws. render points
     * the inherited model field at one of them for a single draw call only.
     */
    private final PlayerModel<NpcIncarnationEntity> classicModel;
    private final PlayerModel<NpcIncarnationEntity> slimModel;

    /**
     * These are fallback textures under textures/entity/constellation for skin names that match
     * none of the checks in getTextureLocation. Their order decides which hash lands on which
     * texture.
     */
    private static final ResourceLocation[] TEXTURES = {
            texture("mass_production_maker"),
            texture("abyssal_black_flame_dragon"),
            texture("demon_like_judge_of_fire"),
            texture("supreme_god_of_light"),
            texture("prisoner_of_the_golden_headband"),
            texture("queen_of_the_darkest_spring")
    };

    public NpcIncarnationRenderer(EntityRendererProvider.Context context) {
        super(context, createModel(context, false), 0.5F);
        // This reads this.model only after super has stored the classic model there, so
        // classicModel is the same instance the parent starts with and render can restore it.
        this.classicModel = this.model;
        this.slimModel = createModel(context, true);
    }

    private static PlayerModel<NpcIncarnationEntity> createModel(EntityRendererProvider.Context context, boolean slim) {
        PlayerModel<NpcIncarnationEntity> rendered = new PlayerModel<>(
                context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER),
                slim
        );
        rendered.setAllVisible(true);
        // setAllVisible turns every part on, and then the six outer overlay layers are hidden so
        // they stay off by default. render turns them on only for skins that isGiveawaySkin
        // accepts.
        rendered.hat.visible = false;
        rendered.jacket.visible = false;
        rendered.leftSleeve.visible = false;
        rendered.rightSleeve.visible = false;
        rendered.leftPants.visible = false;
        rendered.rightPants.visible = false;
        return rendered;
    }

    @Override
    public ResourceLocation getTextureLocation(NpcIncarnationEntity entity) {
        // Each match is exact but ignores case, so "Ember_Quill" resolves like "ember_quill",
        // while "skyward_fox_" and "skyward_fox" stay distinct.
        String skin = entity.skinName();
        if ("skyward_fox_".equalsIgnoreCase(skin)) {
            return JEREMI_3639_DEFENDER;
        }
        if ("skyward_fox".equalsIgnoreCase(skin)) {
            return JEREMI_3639_BERSERKER;
        }
        if ("ember_quill".equalsIgnoreCase(skin)) {
            return ARCHELONIV;
        }
        if ("river_stone".equalsIgnoreCase(skin)) {
            return DUCK912;
        }
        if ("maple_drift".equalsIgnoreCase(skin)) {
            return JACKARIF;
        }
        if ("hollow_reed".equalsIgnoreCase(skin)) {
            return NIXILYY;
        }
        if ("sacrificed_shadow".equalsIgnoreCase(skin)) {
            return SACRIFICED_SHADOW;
        }
        if ("iron_lantern".equalsIgnoreCase(skin)) {
            return K0R0SUK3;
        }
        if ("pale_comet".equalsIgnoreCase(skin)) {
            return KYRGIOS;
        }
        if ("theatre_master".equalsIgnoreCase(skin)) {
            return THEATRE_MASTER;
        }
        if ("quiet_harbor".equalsIgnoreCase(skin)) {
            return DUSTELYSIAN;
        }
        if ("copper_wren".equalsIgnoreCase(skin)) {
            return ALOOFLIME171101;
        }
        if ("amber_tide".equalsIgnoreCase(skin)) {
            return MATEJ1002;
        }
        if ("silver_thistle".equalsIgnoreCase(skin)) {
            return SAKAI_FUSHIGURO;
        }
        if ("frost_meadow".equalsIgnoreCase(skin)) {
            return THE_SMERF_LORD;
        }
        if ("cinder_vale".equalsIgnoreCase(skin)) {
            return LUMIXOCTO;
        }
        // Unknown skins fall back to a stable pick from the generic textures.
        int index = Math.floorMod(skin.hashCode(), TEXTURES.length);
        return TEXTURES[index];
    }

    @Override
    public void render(NpcIncarnationEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        String skin = entity.skinName();
        // Swap in the matching arm model for this render only, then restore it.
        PlayerModel<NpcIncarnationEntity> previousModel = this.model;
        this.model = usesSlimModel(skin) ? this.slimModel : this.classicModel;
        // This runs after the swap because setOverlayVisibility writes to whichever model
        // this.model holds at that moment.
        setOverlayVisibility(isGiveawaySkin(skin));
        try {
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
            // The overlays on the swapped-in model are hidden before the previous model is
            // restored. That model is then back in its default state for the next entity, even if
            // super.render throws.
            setOverlayVisibility(false);
            this.model = previousModel;
        }
    }

    @Override
    protected void scale(NpcIncarnationEntity entity, PoseStack poseStack, float partialTick) {
        // divineKi entities are drawn 6% larger on every axis. The pose stack scale affects only
        // this draw.
        float scale = entity.divineKi() ? 1.06F : 1.0F;
        poseStack.scale(scale, scale, scale);
    }

    private static ResourceLocation texture(String id) {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/entity/constellation/" + id + ".png");
    }

    private static ResourceLocation incarnationTexture(String id) {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/entity/incarnation/" + id + ".png");
    }

    /**
     * Only "theatre_master", in any case, gets the slim player model; every other skin uses the
     * classic one.
     */
    private static boolean usesSlimModel(String skin) {
        return "theatre_master".equalsIgnoreCase(skin);
    }

    /**
     * These are the five skin names for which render shows the hat, jacket, sleeve and pants
     * layers. All other skins draw without them.
     */
    private static boolean isGiveawaySkin(String skin) {
        return "copper_wren".equalsIgnoreCase(skin)
                || "amber_tide".equalsIgnoreCase(skin)
                || "silver_thistle".equalsIgnoreCase(skin)
                || "frost_meadow".equalsIgnoreCase(skin)
                || "cinder_vale".equalsIgnoreCase(skin);
    }

    private void setOverlayVisibility(boolean visible) {
        this.model.hat.visible = visible;
        this.model.jacket.visible = visible;
        this.model.leftSleeve.visible = visible;
        this.model.rightSleeve.visible = visible;
        this.model.leftPants.visible = visible;
        this.model.rightPants.visible = visible;
    }
}
