/*
 * Lets a player mark a zone at their current position for 120 seconds and applies it every 10
 * ticks while they stay in that dimension. The player and their allies inside the zone gain
 * resistance, regeneration and magicules, and everyone else inside takes magic damage once a
 * second. onPressed writes the expiry game time, coordinates and dimension into the skill
 * instance's tag, and onTick reads them back, so the zone's state lives in that tag.
 * FourTigerSuppressionManager can stop the press, the whole tick, or the buffs for a single ally.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public final class ArmedZoneSkill extends Skill {
    /**
     * NBT keys that onPressed writes and onTick reads on the same instance tag.
     */
    private static final String ACTIVE_UNTIL = "ArmedZoneUntil";
    private static final String X = "ArmedZoneX";
    private static final String Y = "ArmedZoneY";
    private static final String Z = "ArmedZoneZ";
    private static final String DIMENSION = "ArmedZoneDimension";

    public ArmedZoneSkill() {
        super(SkillType.INTRINSIC);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/stigma/armed_zone.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public int getMaxMastery() {
        return 1000;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "armed_zone.designate_zone";
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (FourTigerSuppressionManager.deny(entity)) return;
        if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide() || instance.onCoolDown(0)) return;
        CompoundTag tag = instance.getOrCreateTag();
        // 20 * 60 * 2 = 2400 ticks, which is two minutes at 20 ticks per second; it is stored as
        // an absolute game time so onTick can compare it directly.
        tag.putLong(ACTIVE_UNTIL, player.level().getGameTime() + 20L * 60L * 2L);
        tag.putDouble(X, player.getX());
        tag.putDouble(Y, player.getY());
        tag.putDouble(Z, player.getZ());
        // The dimension id is kept as a string so onTick can compare it with the player's current
        // dimension by equals.
        tag.putString(DIMENSION, player.level().dimension().location().toString());
        // The cooldown goes on mode 0, the same index checked above, so a new zone can't be
        // designated until it has run out.
        instance.setCoolDown(120, 0);
        instance.addMasteryPoint(player);
        instance.markDirty();
        NewSkillSupport.send(player, "Armed Zone designated for 120 seconds.", ChatFormatting.GOLD);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (FourTigerSuppressionManager.blocked(entity)) return;
        // Runs on every 10th tick, so the 30-tick effects below are refreshed before they run out.
        if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide() || player.tickCount % 10 != 0) return;
        CompoundTag tag = instance.getOrCreateTag();
        // A tag that was never written reads 0 for the expiry time, so nothing happens before the
        // first press. Leaving the dimension pauses the zone without clearing it, and coming back
        // before the expiry resumes it.
        if (tag.getLong(ACTIVE_UNTIL) <= player.level().getGameTime()
                || !player.level().dimension().location().toString().equals(tag.getString(DIMENSION))) return;
        double radius = instance.isMastered(player) ? 16.0 : 8.0;
        double x = tag.getDouble(X), y = tag.getDouble(Y), z = tag.getDouble(Z);
        if (!(player.level() instanceof ServerLevel level)) return;
        // The box is square in x and z and spans from 4 below to 8 above the marked Y; for
        // example, radius 8 at Y 64 covers x and z ±8 and Y 60 to 72.
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(x - radius, y - 4, z - radius, x + radius, y + 8, z + radius))) {
            // The caster always counts as friendly; other entities count as friendly only through
            // isAlliedTo.
            if (target == player || target.isAlliedTo(player)) {
                if (FourTigerSuppressionManager.blocked(target)) continue;
                FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                        30, target == player ? 1 : 0, false, false));
                FourTigerSuppressionManager.addStigmaEffect(player, target, new MobEffectInstance(MobEffects.REGENERATION, 30,
                        0, false, false));
                IExistence existence = TensuraStorages.getExistenceFrom(target);
                // Adds 0.5% of the maximum each pass and caps it at the maximum; with a maximum of
                // 10,000 that is 50 every 10 ticks, or 100 per second.
                existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(target),
                        existence.getMagicule() + EnergyHelper.getMaxMagicule(target) * 0.005));
                existence.markDirty();
            } else {
                // This code is only reached on multiples of 10, so the check on 20 halves it to
                // one hit per second.
                if (player.tickCount % 20 == 0) {
                    // EP is capped at 3,000,000 before scaling: a max EP of 1,500,000 gives 4 + 10
                    // = 14 damage, and 3,000,000 or more gives 4 + 20 = 24.
                    float damage = (float) Math.min(24.0, 4.0 + Math.min(3_000_000.0, EnergyHelper.getMaxEP(player)) / 150_000.0);
                    target.hurt(player.damageSources().magic(), damage);
                }
            }
        }
        if (player.tickCount % 20 == 0) {
            for (int i = 0; i < 4; i++) {
                // The angles 0, π/2, π and 3π/2 place bursts where the zone's edge crosses the x
                // and z axes through its centre, 1 block above the marked Y.
                double angle = i * Math.PI / 2;
                level.sendParticles(ParticleTypes.CRIT, x + Math.cos(angle) * radius, y + 1, z + Math.sin(angle) * radius, 12, 0.2, 0.5, 0.2, 0.05);
            }
        }
    }
}
