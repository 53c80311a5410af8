/*
 * Unique skill whose four modes each pass a server-side press to AvatarManager: creating an
 * avatar, opening consciousness designation, and the order and harem actions. Only server-side
 * players act; other entities and client-side calls return at once. Forgetting the skill notifies
 * AvatarManager before the parent's forget logic runs.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.avatar.AvatarManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class AvatarSkill extends Skill {
    /**
     * Mode indices for getModeId and onPressed; MODE_CREATE_AVATAR also serves as the cooldown
     * index checked before creating an avatar.
     */
    public static final int MODE_CREATE_AVATAR = 0;
    public static final int MODE_DESIGNATE_CONSCIOUSNESS = 1;
    public static final int MODE_ORDER = 2;
    public static final int MODE_HAREM = 3;

    public AvatarSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/unique/avatar.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 100_000.0D;
    }

    public int getMaxMastery() {
        return 1_000;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Wraps over the four modes: reverse from 0 gives -1, which floorMod turns into 3, and
        // forward from 3 gives 0.
        return Math.floorMod(currentMode + (reverse ? -1 : 1), getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_CREATE_AVATAR -> "avatar.create_avatar";
            case MODE_DESIGNATE_CONSCIOUSNESS -> "avatar.designate_consciousness";
            case MODE_ORDER -> "avatar.order";
            case MODE_HAREM -> "avatar.harem";
            // Any index outside 0 to 3 falls back to the parent's id.
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // AvatarManager is notified before super.onForgetSkill runs, while the skill is still
        // held.
        if (entity instanceof ServerPlayer player && !entity.level().isClientSide()) {
            AvatarManager.onAvatarSkillForgotten(player);
        }
        super.onForgetSkill(instance, entity);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) return;
        switch (mode) {
            case MODE_CREATE_AVATAR -> {
                // Only avatar creation checks a cooldown here, using its own mode index; the other
                // modes call AvatarManager directly.
                if (!instance.onCoolDown(MODE_CREATE_AVATAR)) {
                    AvatarManager.createAvatar(instance, player);
                }
            }
            case MODE_DESIGNATE_CONSCIOUSNESS -> AvatarManager.openDesignation(player);
            case MODE_ORDER -> AvatarManager.useOrder(instance, player);
            case MODE_HAREM -> AvatarManager.useHarem(instance, player);
            default -> {
            }
        }
    }
}
