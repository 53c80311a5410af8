/*
 * Defines a four-mode unique skill that routes server-player presses, holds and releases to
 * RuleManager. Both rule-writing modes need a living target the player is looking at within 20
 * blocks and then open the rule editor, with a CUSTOM or PRESET creation type. Punishment is a
 * single press, while the courtroom is started on press, driven on each held tick and ended on
 * release. A per-mode cooldown is checked before any press does anything.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.rule.Rule;
import com.jz.jeremistensura.rule.RuleManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public class RulebookSkill extends Skill {
    public static final int MODE_WRITE_RULE = 0;
    public static final int MODE_SIMPLE_COMMANDMENT = 1;
    public static final int MODE_PUNISHMENT = 2;
    public static final int MODE_COURTROOM = 3;

    public RulebookSkill() {
        super(SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "textures/skill/unique/rulebook.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 250000.0D;
    }

    public int getMaxMastery() {
        return 1000;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    public int getMaxHeldTime(ManasSkillInstance instance, LivingEntity entity) {
        // Equals 600 ticks.
        return 20 * 30;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean backward) {
        return Math.floorMod(currentMode + (backward ? -1 : 1), this.getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_WRITE_RULE -> "rulebook.write_rule";
            case MODE_SIMPLE_COMMANDMENT -> "rulebook.simple_commandment";
            case MODE_PUNISHMENT -> "rulebook.punishment";
            case MODE_COURTROOM -> "rulebook.courtroom";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Courtroom and any unknown mode cost nothing; punishment is the costliest at 75,000.
        return switch (mode) {
            case MODE_WRITE_RULE -> 50_000.0D;
            case MODE_SIMPLE_COMMANDMENT -> 30_000.0D;
            case MODE_PUNISHMENT -> 75_000.0D;
            case MODE_COURTROOM -> 0.0D;
            default -> 0.0D;
        };
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // Cooldown is tracked per mode, so one mode on cooldown does not block the others.
        if (instance.onCoolDown(mode)) {
            return;
        }
        if (mode == MODE_WRITE_RULE || mode == MODE_SIMPLE_COMMANDMENT) {
            LivingEntity target = RuleManager.target(player, 20.0D);
            // A miss and a self-target are both rejected with an action-bar message, because of
            // the true flag on displayClientMessage.
            if (target == null || target == player) {
                player.displayClientMessage(Component.literal("Look at a living target within 20 blocks.").withStyle(ChatFormatting.RED), true);
                return;
            }
            // Write-rule opens the editor for a custom rule, while simple commandment opens it
            // with a preset.
            RuleManager.openEditor(player, target, mode == MODE_WRITE_RULE ? Rule.CreationType.CUSTOM : Rule.CreationType.PRESET, false);
        } else if (mode == MODE_PUNISHMENT) {
            RuleManager.forcePunishment(player);
        } else if (mode == MODE_COURTROOM) {
            RuleManager.beginCourtroom(player);
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        if (entity.level().isClientSide()) {
            return true;
        }
        if (mode == MODE_COURTROOM && entity instanceof ServerPlayer player) {
            // tickCourtroom's result decides whether the courtroom hold continues; every other
            // mode keeps holding.
            return RuleManager.tickCourtroom(player, tick);
        }
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int tick, int mode, int maxTick) {
        // Release only matters for the courtroom; other modes and non-players do nothing here.
        if (entity.level().isClientSide() || mode != MODE_COURTROOM || !(entity instanceof ServerPlayer player)) {
            return;
        }
        RuleManager.endCourtroom(player);
    }
}
