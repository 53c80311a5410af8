package com.jz.jeremistensura.scenario;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ScenarioCancellationManager {
    public static final String LAST_ATTACK_TICK = "JeremisScenarioLastAttacked";
    public static final String SUBWAY_DEATH_RUN = "JeremisSubwayDeathRun";
    public static final String SUBWAY_DEATH_COOLDOWN_UNTIL = "JeremisSubwayDeathCooldownUntil";
    public static final long CANCEL_ATTACK_COOLDOWN = 20L * 120L;

    private ScenarioCancellationManager() {
    }

    public static void recordAttack(LivingEntity victim, Entity attacker, float amount) {
        if (!(victim instanceof ServerPlayer player) || attacker == null || attacker == player || amount <= 0.0F) {
            return;
        }

        if (player.getServer() == null) {
            return;
        }

        player.getPersistentData().putLong(LAST_ATTACK_TICK, player.getServer().overworld().getGameTime());
    }

    public static boolean canCancel(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return false;
        }

        CompoundTag data = player.getPersistentData();

        if (!data.contains(LAST_ATTACK_TICK)) {
            return true;
        }

        long lastAttack = data.getLong(LAST_ATTACK_TICK);
        long elapsed = player.getServer().overworld().getGameTime() - lastAttack;
        return elapsed >= CANCEL_ATTACK_COOLDOWN;
    }

    public static long secondsUntilAllowed(ServerPlayer player) {
        if (player == null || player.getServer() == null || canCancel(player)) {
            return 0L;
        }

        long lastAttack = player.getPersistentData().getLong(LAST_ATTACK_TICK);
        long elapsed = Math.max(0L, player.getServer().overworld().getGameTime() - lastAttack);
        long remaining = CANCEL_ATTACK_COOLDOWN - elapsed;
        return Math.max(1L, (remaining + 19L) / 20L);
    }

    public static boolean requireCancelReady(ServerPlayer player) {
        if (canCancel(player)) {
            return true;
        }

        long seconds = secondsUntilAllowed(player);
        player.sendSystemMessage(Component.literal("You cannot cancel a scenario while under threat. Wait " + seconds + " more second" + (seconds == 1L ? "" : "s") + " without being attacked.")
                .withStyle(ChatFormatting.RED));
        return false;
    }

    public static void markSubwayDeath(ServerPlayer player, UUID runId, long phaseEnds) {
        if (player == null || runId == null) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        data.putUUID(SUBWAY_DEATH_RUN, runId);
        data.putLong(SUBWAY_DEATH_COOLDOWN_UNTIL, Math.max(0L, phaseEnds));
    }

    // A stale lock (other run, or run no longer in progress) is cleared.
    public static boolean isSubwayDeathLocked(ServerPlayer player, SubwayScenarioData data) {
        if (player == null || data == null) {
            return false;
        }

        CompoundTag tags = player.getPersistentData();

        if (!tags.hasUUID(SUBWAY_DEATH_RUN)) {
            return false;
        }

        UUID lockedRun = tags.getUUID(SUBWAY_DEATH_RUN);

        if (data.runId() == null || !lockedRun.equals(data.runId()) || "idle".equals(data.phase()) || "complete".equals(data.phase())) {
            clearSubwayDeathLock(player);
            return false;
        }

        return true;
    }

    public static void clearSubwayDeathLock(ServerPlayer player) {
        if (player == null) {
            return;
        }

        CompoundTag tags = player.getPersistentData();
        tags.remove(SUBWAY_DEATH_RUN);
        tags.remove(SUBWAY_DEATH_COOLDOWN_UNTIL);
    }
}
