/*
 * Defines a four-mode unique skill whose server-side work is all handed to static methods of
 * ReturnByDeathManager. Every hook except learn, forget and onHeld first returns on the client or
 * when PaidServiceManager.isActive is false for the server, so in those hooks the manager only
 * runs server-side with the service active. Pressing runs the two instant modes (grasp and punch),
 * holding runs forced return and heart stopper, and release, ticks and incoming damage are passed
 * through with their tick and mode. Learning calls super before notifying the manager; forgetting
 * notifies the manager before super.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.starstream.PaidServiceManager;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ReturnByDeathSkill extends Skill {
    public static final int MODE_FORCED_RETURN = 0;
    public static final int MODE_INVISIBLE_GRASP = 1;
    public static final int MODE_INVISIBLE_PUNCH = 2;
    public static final int MODE_HEART_STOPPER = 3;

    public ReturnByDeathSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/unique/return_by_death.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 400_000.0D;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Heart stopper is by far the costliest at 250,000; forced return and any unknown mode
        // cost nothing.
        return switch (mode) {
            case MODE_INVISIBLE_GRASP -> 25_000.0D;
            case MODE_INVISIBLE_PUNCH -> 40_000.0D;
            case MODE_HEART_STOPPER -> 250_000.0D;
            case MODE_FORCED_RETURN -> 0.0D;
            default -> 0.0D;
        };
    }

    public int getMaxMastery() {
        return 100;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean backward) {
        // floorMod wraps in both directions: going backward from 0 gives -1 mod 4 = 3 (heart
        // stopper), and going forward from 3 gives 4 mod 4 = 0.
        return Math.floorMod(currentMode + (backward ? -1 : 1), this.getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_FORCED_RETURN -> "return_by_death.forced_return";
            case MODE_INVISIBLE_GRASP -> "return_by_death.invisible_grasp";
            case MODE_INVISIBLE_PUNCH -> "return_by_death.invisible_punch";
            case MODE_HEART_STOPPER -> "return_by_death.heart_stopper";
            default -> super.getModeId(instance, mode);
        };
    }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return 401;
    }

    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        // When a hold is interrupted, release is still fired only for the two held modes, so
        // releaseChannel gets a chance to finish their channel.
        return mode == MODE_FORCED_RETURN || mode == MODE_HEART_STOPPER;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        ReturnByDeathManager.onLearn(instance, entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        ReturnByDeathManager.onForget(instance, entity);
        super.onForgetSkill(instance, entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !PaidServiceManager.isActive(entity.level().getServer())) {
            return;
        }
        ReturnByDeathManager.tickSkill(instance, entity);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        if (entity.level().isClientSide() || !PaidServiceManager.isActive(entity.level().getServer())) {
            return;
        }
        if (mode == MODE_INVISIBLE_GRASP) {
            ReturnByDeathManager.useInvisibleGrasp(instance, entity);
        } else if (mode == MODE_INVISIBLE_PUNCH) {
            ReturnByDeathManager.useInvisiblePunch(instance, entity);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        // The client always answers true and leaves the decision to the server, where an inactive
        // service and the two press-only modes give false.
        if (entity.level().isClientSide()) {
            return true;
        }
        if (!PaidServiceManager.isActive(entity.level().getServer())) {
            return false;
        }
        if (mode == MODE_FORCED_RETURN) {
            // The manager's result is returned as is, so it decides whether the hold continues on
            // each tick.
            return ReturnByDeathManager.holdForcedReturn(instance, entity, tick);
        }
        if (mode == MODE_HEART_STOPPER) {
            return ReturnByDeathManager.holdHeartStopper(instance, entity, tick);
        }
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int tick, int mode, int maxTick) {
        if (entity.level().isClientSide() || !PaidServiceManager.isActive(entity.level().getServer())) {
            return;
        }
        // Every mode reaches releaseChannel, not just the held ones, so the manager itself must
        // tell them apart using the mode argument.
        ReturnByDeathManager.releaseChannel(instance, entity, tick, mode);
    }

    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> damage) {
        if (entity.level().isClientSide() || !PaidServiceManager.isActive(entity.level().getServer())) {
            return true;
        }
        // The damage value is only read here and never changed, and true is returned on every
        // path.
        ReturnByDeathManager.onSkillDamage(instance, entity, source, damage.get());
        return true;
    }
}
