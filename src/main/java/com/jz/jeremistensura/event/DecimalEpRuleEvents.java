/*
 * Adjusts the base EP a player gains from a kill and forwards spawn and respawn hooks to
 * DecimalEpRuleManager. At highest priority, a death handler reads the killer's base max EP, but
 * only when the manager reports a gain override for that killer and victim. It stores that reading
 * in the static map under the victim's UUID. At lowest priority, a second handler takes the entry
 * out of the map and reads the EP again. If the EP rose, it replaces it with a target built from
 * the old value, the new value and the manager's correction.
 */
package com.jz.jeremistensura.event;

import com.jz.jeremistensura.rule.DecimalEpRuleManager;
import com.jz.jeremistensura.rule.EpDecimalMath;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class DecimalEpRuleEvents {
    /**
     * Holds the killer's UUID and their base max EP, clamped at zero, as read before
     * lower-priority death listeners run.
     */
    private record KillEpCapture(UUID killer, double beforeBaseEp) {}

    // Killer's base EP recorded before other death handlers run, keyed by the victim's UUID.
    private static final Map<UUID, KillEpCapture> KILL_EP_CAPTURES = new HashMap<>();

    private DecimalEpRuleEvents() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        DecimalEpRuleManager.markSpawnerSpawn(event.getEntity(), event.getSpawnType());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureKillEpBefore(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // EP is only read or changed on the server, so client-side deaths are skipped.
        if (victim == null || victim.level().isClientSide()) return;
        ServerPlayer killer = responsiblePlayer(event);
        // Self-kills and killers with no server are never captured, so they get no correction.
        if (killer == null || killer == victim || killer.getServer() == null) return;
        // Pairs without an override leave no map entry, so the lowest-priority handler returns
        // early for them.
        if (!DecimalEpRuleManager.hasGainOverride(killer, victim)) return;
        try {
            double before = Math.max(0.0D, EnergyHelper.getBaseMaxEP(killer));
            KILL_EP_CAPTURES.put(victim.getUUID(), new KillEpCapture(killer.getUUID(), before));
        } catch (RuntimeException ignored) {
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void applyKillEpCorrection(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim == null || victim.level().isClientSide()) return;
        // Removing the entry means each capture is used at most once. Running for canceled events
        // as well means a capture made for a canceled death is still cleared.
        KillEpCapture capture = KILL_EP_CAPTURES.remove(victim.getUUID());
        if (capture == null) return;
        MinecraftServer server = victim.level().getServer();
        if (server == null) return;
        ServerPlayer killer = server.getPlayerList().getPlayer(capture.killer());
        // If the killer is no longer in the player list, the capture has already been removed and
        // is simply dropped.
        if (killer == null) return;
        try {
            double after = Math.max(0.0D, EnergyHelper.getBaseMaxEP(killer));
            // Only a rise is corrected. For example, before 100 and after 100 returns here
            // unchanged.
            if (after <= capture.beforeBaseEp()) return;
            double correction = DecimalEpRuleManager.gainCorrection(victim, killer);
            double target = EpDecimalMath.correctObservedGainTarget(capture.beforeBaseEp(), after, correction);
            // A 1e-6 tolerance avoids rewriting EP when the target matches the observed value up
            // to rounding.
            if (Math.abs(target - after) > 1e-6) {
                EnergyHelper.setBaseMaxEP(killer, target);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Highest priority lets the manager record the dying player's base EP before other death
     * listeners change it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DecimalEpRuleManager.captureDeathBaseEp(player);
        }
    }

    /**
     * Lowest priority applies the death-penalty correction after other respawn listeners have run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DecimalEpRuleManager.applyDeathPenaltyCorrection(player);
        }
    }

    /**
     * Prefers the damage source's entity and falls back to the victim's kill credit. Returns null
     * if neither is a server player.
     */
    private static ServerPlayer responsiblePlayer(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player) return player;
        var credit = event.getEntity().getKillCredit();
        return credit instanceof ServerPlayer player ? player : null;
    }
}
