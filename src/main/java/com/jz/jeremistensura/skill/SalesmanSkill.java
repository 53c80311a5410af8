/*
 * Defines a unique skill whose modes are the names in MODES; the mode count, cycling and mode ids
 * all follow the array's length. Presses, holds and learning are passed to SalesmanManager for
 * server players only, and no mode costs magicules.
 */
package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class SalesmanSkill extends Skill {
    private static final String[] MODES = {
            "contract",
            "punish",
            "archive",
            "reward",
            "connect",
            "stake"
    };

    public SalesmanSkill() {
        super(SkillType.UNIQUE);
    }

    public int getMaxMastery() {
        return 1000;
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 100_000.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/unique/salesman.png");
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean backward) {
        // Wraps using the array length, so going backward from 0 lands on 5 ("stake").
        return Math.floorMod(currentMode + (backward ? -1 : 1), MODES.length);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES.length;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps any index in range: mode 7 gives "salesman.punish" and mode -1 gives
        // "salesman.stake".
        return "salesman." + MODES[Math.floorMod(mode, MODES.length)];
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        if (entity instanceof ServerPlayer player) {
            SalesmanManager.press(player, instance, mode);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        // Entities that are not server players always get false, which ends their hold.
        return entity instanceof ServerPlayer player && SalesmanManager.held(player, instance, tick, mode);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Learning calls super first, then lets the manager claim for the player; non-players are
        // skipped.
        if (entity instanceof ServerPlayer player) {
            SalesmanManager.claim(player);
        }
    }
}
