/*
 * Runs a one-minute challenge for each player. offer marks a never-offered player active with a
 * deadline. onKill adds kills and banked coins while the run is active. tick runs once per second:
 * it shows a countdown, and once the deadline passes it either pays out the banked coins or marks
 * failure and kills the player. cancelForPlayer and onActualDeath end an active run early without
 * paying. All state is a compound under the player's persistent data; data returns a copy and save
 * writes it back, so every change must be followed by save to persist.
 */
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.avatar.AvatarManager;
import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.nebula.CoinManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public final class ProofOfValueManager {
    // "State" values: 0 not offered, 1 active, 2 completed, 3 failed, 4 cancelled
    private static final String PLAYER_PERSISTED = "PlayerPersisted", DATA = "JeremisProofOfValue";
    /**
     * Measured in game ticks; at 20 ticks per second, 1200 ticks is the one minute shown on the
     * card.
     */
    private static final long DURATION = 1200L;

    private ProofOfValueManager() {}

    /**
     * A player with no stored compound reads State 0, so they are not active.
     */
    public static boolean isActive(ServerPlayer player) {
        return player != null && FeatureConfig.proofOfValueEnabled() && ScenarioRules.enabled(player)
                && data(player).getInt("State") == 1;
    }

    public static void offerAll(MinecraftServer server) {
        if (server == null || !ScenarioRules.enabled(server) || !FeatureConfig.proofOfValueEnabled()) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) offer(player);
    }

    public static void offer(ServerPlayer player) {
        if (player == null || !ScenarioRules.enabled(player) || !FeatureConfig.proofOfValueEnabled()) return;
        CompoundTag data = data(player);
        // Only State 0 moves on, so completed, failed or cancelled players are never restarted by
        // repeated offerAll calls.
        if (data.getInt("State") != 0) return;
        data.putInt("State", 1);
        // The deadline uses this player's level time, which tick compares against.
        data.putLong("Deadline", player.level().getGameTime() + DURATION);
        data.putInt("Kills", 0);
        data.putLong("Coins", 0L);
        save(player, data);
        ScenarioTensuraMenus.queueOpen(player, ProofOfValueManager::openCard);
    }

    private static void openCard(ServerPlayer player) {
        // Info rows carry the "noop" action; only the cancel and return entries have real actions.
        List<TensuraListMenu.Entry> entries = new ArrayList<>(List.of(
                info("CATEGORY","MAIN"), info("DIFFICULTY","F"),
                info("TIME LIMIT","1 MINUTE"), info("CLEAR CONDITION","KILL ONE OR MORE LIVING ORGANISMS"),
                info("REWARD","COINS BASED ON EVERY VALID KILL"), info("PENALTY FOR FAILURE","DEATH")));
        entries.add(new TensuraListMenu.Entry("CANCEL SCENARIO", "Leave this scenario without reward.",
                "proof_value_cancel", "minecraft:red_dye"));
        entries.addAll(List.of(
                new TensuraListMenu.Entry("RETURN", "Back to active scenarios.", "hub|scenario_menu", "minecraft:arrow")));
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP, "MAIN SCENARIO #1 — PROVE YOUR VALUE",
                "", "proof_of_value", entries);
    }

    /**
     * Reopens the card and returns 1 while a run is active; otherwise it returns 0 and opens
     * nothing.
     */
    public static int status(ServerPlayer player) {
        if (!isActive(player)) return 0;
        openCard(player);
        return 1;
    }

    public static int cancelForPlayer(ServerPlayer player) {
        if (player == null || !isActive(player)) return 0;
        CompoundTag current = data(player);
        // Kills and Coins stay stored, but nothing is paid, because complete is never reached from
        // State 4.
        current.putInt("State", 4); save(player, current);
        player.sendSystemMessage(Component.literal("Main Scenario #1 was cancelled. No reward was granted.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static TensuraListMenu.Entry info(String label, String detail) { return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper"); }

    public static void onKill(ServerPlayer killer, LivingEntity victim) {
        if (!FeatureConfig.proofOfValueEnabled() || !ScenarioRules.enabled(killer) || killer == null || victim == null || victim == killer
                || victim.getPersistentData().hasUUID(AvatarManager.OWNER)) return;
        CompoundTag data = data(killer);
        if (data.getInt("State") != 1) return;
        int kills = data.getInt("Kills");
        // The first kill pays more because kills is still 0. Example: a zombie first (100), then a
        // cow (25), banks 125.
        long coins = data.getLong("Coins") + reward(victim, kills == 0);
        data.putInt("Kills", kills + 1); data.putLong("Coins", coins); save(killer, data);
        killer.displayClientMessage(Component.literal("Proof of Value: " + (kills + 1) + " kill(s) • " + coins + " Coins banked").withStyle(ChatFormatting.AQUA), true);
    }

    private static int reward(LivingEntity victim, boolean first) {
        // Players and NpcIncarnationEntity pay 300 for the first kill and 150 after. Monsters,
        // neutral mobs and any mob with a target pay 100 and 50. Everything else pays 50 and 25.
        if (victim instanceof Player || victim instanceof NpcIncarnationEntity) return first ? 300 : 150;
        boolean hostileOrNeutral = victim instanceof Monster || victim instanceof NeutralMob || (victim instanceof Mob mob && mob.getTarget() != null);
        return hostileOrNeutral ? (first ? 100 : 50) : (first ? 50 : 25);
    }

    public static void onActualDeath(ServerPlayer player) {
        if (!FeatureConfig.proofOfValueEnabled() || !ScenarioRules.enabled(player)) return;
        CompoundTag data = data(player);
        // Dying during an active run marks failure (State 3) and reports the banked coins without
        // paying them.
        if (data.getInt("State") != 1) return;
        data.putInt("State", 3); save(player, data);
        ScenarioTensuraMenus.queueResult(player, false, "Main Scenario #1 — Prove Your Value", "F",
                "Kill one or more living organisms", data.getInt("Kills") + " kill(s)",
                data.getLong("Coins") + " Coins banked", "Death");
    }

    public static void tick(MinecraftServer server) {
        if (server == null || !FeatureConfig.proofOfValueEnabled()) return;
        // Skips every tick except those where overworld time is a multiple of 20, so the loop runs
        // once per second.
        long now = server.overworld().getGameTime(); if (now % 20L != 0L) return;
        // When scenarios are off server-wide, active runs are cancelled (State 4) with a message
        // instead of timing out.
        if (!ScenarioRules.enabled(server)) { for (ServerPlayer player : server.getPlayerList().getPlayers()) { CompoundTag disabled = data(player); if (disabled.getInt("State") == 1) { disabled.putInt("State", 4); save(player, disabled); player.sendSystemMessage(Component.literal("Main Scenario #1 was cancelled because scenarios were disabled.").withStyle(ChatFormatting.GRAY)); } } return; }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            CompoundTag data = data(player);
            if (data.getInt("State") != 1) continue;
            // Clamped at zero. The display rounds up: 21 ticks left shows (21+19)/20 = 2s, and 20
            // ticks shows 1s.
            long remaining = Math.max(0L, data.getLong("Deadline") - player.level().getGameTime());
            player.displayClientMessage(Component.literal("MAIN SCENARIO #1 • " + ((remaining + 19L) / 20L) + "s • " + data.getInt("Kills") + " kill(s) • " + data.getLong("Coins") + " Coins").withStyle(ChatFormatting.AQUA), true);
            if (remaining > 0L) continue;
            // At the deadline, one or more kills completes the run; zero kills fails it.
            if (data.getInt("Kills") > 0) complete(player, data);
            else {
                // State 3 is saved before player.kill(), so if that death reaches onActualDeath,
                // its State check returns early and no second result is queued.
                data.putInt("State", 3); save(player, data);
                ScenarioTensuraMenus.queueResult(player, false, "Main Scenario #1 — Prove Your Value", "F",
                        "Kill one or more living organisms", "0 kills", "0 Coins", "Death");
                player.kill();
            }
        }
    }

    private static void complete(ServerPlayer player, CompoundTag data) {
        // Negative stored coins are paid as 0. State 2 is saved first, so later ticks skip this
        // player.
        long reward = Math.max(0L, data.getLong("Coins")); data.putInt("State", 2); save(player, data);
        CoinManager.add(player, reward);
        ScenarioTensuraMenus.queueResult(player, true, "Main Scenario #1 — Prove Your Value", "F",
                "Kill one or more living organisms", data.getInt("Kills") + " kill(s)", reward + " Coins", "Death");
    }

    private static CompoundTag data(ServerPlayer player) { return data(player, DATA); }

    /** A copy of the player's PlayerPersisted.<key> compound; save puts a value back under the key. */
    public static CompoundTag data(ServerPlayer player, String key) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.contains(PLAYER_PERSISTED, Tag.TAG_COMPOUND) ? root.getCompound(PLAYER_PERSISTED) : new CompoundTag();
        // Returns a copy, so edits do not reach the stored data until save. A missing compound
        // yields an empty tag whose reads give 0.
        return persisted.contains(key, Tag.TAG_COMPOUND) ? persisted.getCompound(key).copy() : new CompoundTag();
    }

    private static void save(ServerPlayer player, CompoundTag data) { save(player, DATA, data); }

    public static void save(ServerPlayer player, String key, Tag data) {
        CompoundTag root = player.getPersistentData();
        // Copies the existing PlayerPersisted compound, puts the new value and reattaches it, so
        // other keys under PlayerPersisted are kept.
        CompoundTag persisted = root.contains(PLAYER_PERSISTED, Tag.TAG_COMPOUND) ? root.getCompound(PLAYER_PERSISTED).copy() : new CompoundTag();
        persisted.put(key, data); root.put(PLAYER_PERSISTED, persisted);
    }
}
