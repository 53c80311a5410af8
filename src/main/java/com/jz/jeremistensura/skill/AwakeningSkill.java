/*
 * Defines an extra skill with two modes that passes presses, ticks, forgetting and respawn to
 * AwakeningManager, but only when the holder is a server player. It can be acquired only once the
 * player's max EP reaches 200,000, and neither acquiring nor using it costs magicules.
 */
package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class AwakeningSkill extends Skill {
    public AwakeningSkill() {
        super(SkillType.EXTRA);
    }

    public int getMaxMastery() { return 1000; }
    @Override public double getDefaultAcquiringMagiculeCost() { return 0; }
    @Override public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int mode) { return 0; }

    public boolean checkAcquiringRequirement(Player player, double magicule) {
        return EnergyHelper.getMaxEP(player) >= 200_000D;
    }

    @Override public int getModes(ManasSkillInstance instance) { return 2; }
    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return false; }
    public boolean canTick(ManasSkillInstance i, LivingEntity e) { return true; }
    /**
     * Mode 1 maps to the design id, and every other mode number maps to the awaken id.
     */
    @Override public String getModeId(ManasSkillInstance i, int mode) { return mode == 1 ? "awakening.design" : "awakening.awaken"; }
    /**
     * Cycles through modes 0 and 1 in either direction; for example, mode 0 reversed gives
     * floorMod(-1, 2) = 1.
     */
    public int nextMode(LivingEntity e, ManasSkillInstance i, int mode, boolean reverse) { return Math.floorMod(mode + (reverse ? -1 : 1), 2); }
    public ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/awakening.png"); }

    public void onPressed(ManasSkillInstance i, LivingEntity e, int ticks, int mode) {
        // Client-side and non-player holders fall out here, so presses do nothing for them.
        if (!(e instanceof ServerPlayer p)) return;
        if (mode == 1) AwakeningManager.openDesign(p);
        else if (mode == 0) AwakeningManager.awaken(p, i);
    }

    public void onTick(ManasSkillInstance i, LivingEntity e) {
        if (e instanceof ServerPlayer p) AwakeningManager.tickActive(p, i);
    }

    /**
     * Manager cleanup runs before the superclass forgets the skill.
     */
    @Override public void onForgetSkill(ManasSkillInstance i, LivingEntity e) {
        if (e instanceof ServerPlayer p) AwakeningManager.cleanup(p);
        super.onForgetSkill(i, e);
    }

    @Override public void onRespawn(ManasSkillInstance i, ServerPlayer p, boolean conquered) {
        super.onRespawn(i, p, conquered);
        // Cleanup runs only on a normal respawn; when conquered is true, the manager state is left
        // as it is.
        if (!conquered) AwakeningManager.cleanup(p);
    }
}
