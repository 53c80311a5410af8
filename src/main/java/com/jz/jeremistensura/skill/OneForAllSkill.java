/*
 * Defines a Unique skill with three modes that cycle in order; it costs no magicules to acquire or
 * use and has a maximum mastery of 1. Its behaviour is handled by OneForAllManager. On the server,
 * learning and forgetting call onLearn and onForget, and a ServerPlayer pressing the skill calls
 * openStockpile, passTorch or openLegacy according to the mode. onLearn runs after the parent's
 * learn hook, while onForget runs before the parent's forget hook.
 */
package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class OneForAllSkill extends Skill {
    public static final int MODE_STOCKPILE = 0;
    public static final int MODE_PASS_TORCH = 1;
    public static final int MODE_LEGACY = 2;

    public OneForAllSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura",
                "textures/skill/unique/one_for_all.png");
    }

    @Override
    public int getMaxMastery() {
        return 1;
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    /**
     * Returns false for every instance and entity, as do the two status and ability checks below.
     */
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    protected boolean isAffectedByStatus(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    protected boolean isAffectedByAbility(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Wraps using getModes, so with 3 modes going back from 0 gives floorMod(-1, 3) = 2.
        return Math.floorMod(currentMode + (reverse ? -1 : 1), getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_STOCKPILE -> "one_for_all.stockpile";
            case MODE_PASS_TORCH -> "one_for_all.pass_torch";
            case MODE_LEGACY -> "one_for_all.legacy";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        if (!entity.level().isClientSide()) {
            // Runs only on the server and only after the parent learn hook has finished.
            OneForAllManager.onLearn(instance, entity);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide()) {
            // The manager sees the instance before the parent forget hook runs.
            OneForAllManager.onForget(instance, entity);
        }
        super.onForgetSkill(instance, entity);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Non-player entities and the client side do nothing.
        if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) return;
        switch (mode) {
            case MODE_STOCKPILE -> OneForAllManager.openStockpile(player);
            case MODE_PASS_TORCH -> {
                // Mastery is added only when passTorch reports success.
                if (OneForAllManager.passTorch(player)) instance.addMasteryPoint(player);
            }
            case MODE_LEGACY -> OneForAllManager.openLegacy(player);
            default -> {
            }
        }
    }
}
