/*
 * Defines an extra-type skill that costs no magicules to acquire, requires at least one million
 * maximum EP, and exposes a single control mode. Pressing it on the server passes the player to
 * LimiterManager.open instead of toggling an effect.
 */
package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class LimiterSkill extends Skill {
    public LimiterSkill() { super(SkillType.EXTRA); }

    public int getMaxMastery() { return 1000; }

    @Override
    public double getDefaultAcquiringMagiculeCost() { return 0.0D; }

    public boolean checkAcquiringRequirement(Player player, double magicule) {
        // The magicule argument is ignored; only the player's maximum EP decides eligibility.
        return EnergyHelper.getMaxEP(player) >= 1.0E6D;
    }

    public ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/limiter.png"); }

    @Override
    public int getModes(ManasSkillInstance instance) { return 1; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "limiter.controls";
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Not toggleable, so the skill acts only through onPressed.
        return false;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Runs only for server players, so client-side presses and non-player entities do nothing.
        if (entity instanceof ServerPlayer player && !entity.level().isClientSide()) LimiterManager.open(player);
    }
}
