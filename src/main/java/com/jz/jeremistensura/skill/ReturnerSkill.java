/*
 * Defines a six-mode unique skill that forwards presses, the return hold and its release to
 * ReturnerManager, but only for server players. Switching modes stamps the current game time into
 * the instance tag, and onPressed reads that stamp to drop presses that arrive right after a
 * switch. Only MODE_RETURN uses holding and release; holds in any other mode simply return true.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.returner.ReturnerManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ReturnerSkill extends Skill {
    public static final int MODE_VAULT = 0;
    public static final int MODE_SUBSPACE = 1;
    public static final int MODE_HOLY_WEAPON = 2;
    public static final int MODE_ASK_QUESTION = 3;
    public static final int MODE_SUMMON_WEAPON = 4;
    public static final int MODE_RETURN = 5;

    public ReturnerSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/unique/returner.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        // Acquiring this skill costs no magicules.
        return 0.0D;
    }

    public int getMaxMastery() {
        return 2000;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 6;
    }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        return 200;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean backward) {
        // The stamp is read back by onPressed; for example, a switch at tick 1000 makes a press at
        // tick 1002 be ignored (difference 2), while a press at 1003 goes through.
        instance.getOrCreateTag().putLong("JeremisModeSwitchTick", entity.level().getGameTime());
        instance.markDirty();
        return Math.floorMod(currentMode + (backward ? -1 : 1), this.getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_VAULT -> "returner.vault";
            case MODE_SUBSPACE -> "returner.subspace";
            case MODE_HOLY_WEAPON -> "returner.holy_weapon";
            case MODE_ASK_QUESTION -> "returner.ask_question";
            case MODE_SUMMON_WEAPON -> "returner.summon_holy_weapon";
            case MODE_RETURN -> "returner.return";
            default -> super.getModeId(instance, mode);
        };
    }

    public boolean shouldTriggerReleaseOnHeldInterrupt(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        // Only the return mode gets a release when its hold is interrupted, matching the only mode
        // handled in onRelease.
        return mode == MODE_RETURN;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        if (entity instanceof ServerPlayer player) {
            ReturnerManager.onLearn(instance, player);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            // Forget notifies the manager before super, the reverse of the order used on learn.
            ReturnerManager.onForget(player);
        }
        super.onForgetSkill(instance, entity);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        if (entity instanceof ServerPlayer player) {
            // Ignore presses within two ticks of a mode switch
            if (entity.level().getGameTime() - instance.getOrCreateTag().getLong("JeremisModeSwitchTick") <= 2L) {
                return;
            }
            // A missing stamp also lands here, since getLong yields 0 for an absent key and any
            // game time above 2 passes the check.
            ReturnerManager.activate(instance, player, mode);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        if (entity instanceof ServerPlayer player && mode == MODE_RETURN) {
            // holdReturn's result decides whether the return hold continues; non-players and other
            // modes return true.
            return ReturnerManager.holdReturn(instance, player, tick);
        }
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int tick, int mode, int maxTick) {
        if (entity instanceof ServerPlayer player && mode == MODE_RETURN) {
            ReturnerManager.releaseReturn(player, tick);
        }
    }
}
