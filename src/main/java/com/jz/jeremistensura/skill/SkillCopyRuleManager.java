/*
 * Decides whether unique or ultimate skills a player gains by copying stay permanent or expire,
 * based on the PERMANENT_UNIQUE_PLUS_COPYING game rule. The plunder listener records the plundered
 * skill id for each player with a short deadline. The unlock listener then uses that record, or
 * copy-like words in the unlock reason, to spot copies. Copies are either kept (unique ones only
 * after OdLagunaLordOfDivineProtectionSkill accepts them) or given a remove time. The static map
 * is shared between the two listeners, and applyToCopiedSkill applies the same rule directly.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.registry.ModGameRules;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.event.TensuraSkillEvents;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class SkillCopyRuleManager {
    /**
     * Equals 12,000 ticks.
     */
    public static final int TEMPORARY_COPY_TICKS = 20 * 60 * 10;

    /**
     * Holds at most one entry per player UUID; a newer plunder replaces the older one.
     */
    private static final Map<UUID, PendingPlunder> PENDING_PLUNDER = new HashMap<>();
    private static boolean initialized;

    private SkillCopyRuleManager() {
    }

    public static void init() {
        // Guards against registering the listeners twice when init is called more than once.
        if (initialized) {
            return;
        }
        initialized = true;

        TensuraSkillEvents.SKILL_PLUNDER.register((victim, plunderer, targetable, canCopy) -> {
            // The listener always returns pass: it only records the plunder and never changes its
            // outcome.
            if (!(plunderer instanceof ServerPlayer player) || canCopy == null || canCopy.isEmpty()) {
                return EventResult.pass();
            }
            ManasSkill skill = canCopy.get();
            if (skill == null || !isUniquePlus(skill)) {
                return EventResult.pass();
            }
            ResourceLocation id = skill.getRegistryName();
            if (id != null) {
                // The entry stays valid for five ticks: plundered at game time 100, it counts for
                // an unlock up to tick 105 and expires at 106.
                PENDING_PLUNDER.put(player.getUUID(), new PendingPlunder(id, player.level().getGameTime() + 5L));
            }
            return EventResult.pass();
        });

        SkillEvents.UNLOCK_SKILL.register((instance, entity, reason) -> {
            if (!(entity instanceof ServerPlayer player) || instance == null || instance.getSkill() == null) {
                return EventResult.pass();
            }
            // Skills that are already temporary, or below unique, are left alone.
            if (instance.isTemporarySkill() || !isUniquePlus(instance)) {
                return EventResult.pass();
            }

            boolean fromPendingPlunder = consumePendingPlunder(player, instance.getSkillId());
            // A missing or empty reason becomes an empty string, and any other reason is
            // lower-cased with Locale.ROOT so looksLikeCopy matches regardless of case.
            String reasonText = reason == null || reason.isEmpty() || reason.get() == null
                    ? ""
                    : reason.get().getString().toLowerCase(Locale.ROOT);
            if (!fromPendingPlunder && !looksLikeCopy(reasonText)) {
                return EventResult.pass();
            }

            if (permanentUniquePlusCopying(player)) {
                // Only plain unique skills need registering; if tryRegisterPermanentUniqueCopy
                // refuses, the event ends with interruptFalse instead of pass.
                if (isUniqueOnly(instance)
                        && !OdLagunaLordOfDivineProtectionSkill.tryRegisterPermanentUniqueCopy(player, instance)) {
                    return EventResult.interruptFalse();
                }
                return EventResult.pass();
            }

            // When the game rule is off, the copy is made temporary and the unlock still passes.
            makeTemporary(instance);
            return EventResult.pass();
        });
    }

    public static void applyToCopiedSkill(LivingEntity entity, ManasSkillInstance instance) {
        if (entity == null || instance == null || instance.isTemporarySkill() || !isUniquePlus(instance)) {
            return;
        }

        // Only players are affected; other entities keep copied skills permanently.
        if (entity instanceof ServerPlayer player && !permanentUniquePlusCopying(player)) {
            makeTemporary(instance);
        }
    }

    public static void clearRuntimeTracking(UUID playerId) {
        if (playerId != null) {
            PENDING_PLUNDER.remove(playerId);
        }
    }

    public static boolean isUniquePlus(ManasSkillInstance instance) {
        return instance != null && isUniquePlus(instance.getSkill());
    }

    private static boolean isUniquePlus(ManasSkill raw) {
        if (!(raw instanceof Skill skill)) {
            return false;
        }
        Skill.SkillType type = skill.getType();
        return type == Skill.SkillType.UNIQUE || type == Skill.SkillType.ULTIMATE;
    }

    private static boolean isUniqueOnly(ManasSkillInstance instance) {
        return instance != null && instance.getSkill() instanceof Skill skill && skill.getType() == Skill.SkillType.UNIQUE;
    }

    private static boolean permanentUniquePlusCopying(ServerPlayer player) {
        // No server is treated as the rule being on, so copies stay permanent.
        return player.getServer() == null || player.getServer().getGameRules().getBoolean(ModGameRules.PERMANENT_UNIQUE_PLUS_COPYING);
    }

    private static boolean consumePendingPlunder(ServerPlayer player, ResourceLocation learnedSkillId) {
        PendingPlunder pending = PENDING_PLUNDER.get(player.getUUID());
        if (pending == null) {
            return false;
        }
        // Expired entries are dropped here; an unexpired entry for a different skill is kept for a
        // later match.
        if (pending.untilTick() < player.level().getGameTime()) {
            PENDING_PLUNDER.remove(player.getUUID());
            return false;
        }
        if (learnedSkillId == null || !learnedSkillId.equals(pending.skillId())) {
            return false;
        }
        PENDING_PLUNDER.remove(player.getUUID());
        return true;
    }

    private static void makeTemporary(ManasSkillInstance instance) {
        instance.setRemoveTime(TEMPORARY_COPY_TICKS);
        instance.markDirty();
    }

    private static boolean looksLikeCopy(String reason) {
        if (reason == null || reason.isBlank()) {
            return false;
        }
        // Matches substrings, so a reason such as "Plundered by Usurper", lower-cased to
        // "plundered by usurper", matches on "plunder".
        return reason.contains("copy")
                || reason.contains("copied")
                || reason.contains("plunder")
                || reason.contains("collector")
                || reason.contains("bookmark")
                || reason.contains("usurper")
                || reason.contains("predator")
                || reason.contains("gluttony")
                || reason.contains("gourmet")
                || reason.contains("degenerate")
                || reason.contains("steal")
                || reason.contains("stolen");
    }

    private record PendingPlunder(ResourceLocation skillId, long untilTick) {
    }
}
