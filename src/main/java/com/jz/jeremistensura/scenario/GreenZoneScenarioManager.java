/*
 * Runs a per-player timed scenario whose state lives in ProofOfValueManager data under
 * JeremisGreenZone. Once a second by overworld time, while scenario rules are on, each online
 * player is checked. A player at state 0 whose Proof of Value is cleared gets a zone and a
 * deadline. An active player sees the time and distance on the action bar. At the deadline,
 * standing within RADIUS in the recorded dimension clears the scenario and pays coins; anyone else
 * fails and is killed. Dying earlier fails it, and cancelForPlayer sets state 4 without reward.
 */
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.incarnation.NpcIncarnationManager;
import com.jz.jeremistensura.nebula.CoinManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Main Scenario #3, the Green Zone: begins for a player once Main Scenario #1 is cleared. A green zone is marked
 * some blocks away; whoever stands in it when the time runs out clears the scenario, anyone else dies.
 */
@EventBusSubscriber(modid = "jeremis_tensura")
public final class GreenZoneScenarioManager {
    public static final String MAIN_SCENARIO_3_COMPLETE = "JeremisMainScenario3Complete";
    // "State" values: 0 not begun, 1 active, 2 cleared, 3 failed, 4 cancelled
    private static final String DATA = "JeremisGreenZone";
    /**
     * 36000 ticks is 30 minutes at 20 ticks per second; REWARD is in coins.
     */
    private static final long DURATION = 36000L, REWARD = 1000L;
    private static final int RADIUS = 6;

    private GreenZoneScenarioManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().overworld().getGameTime() % 20L != 0L || !ScenarioRules.enabled(event.getServer())) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            CompoundTag data = ProofOfValueManager.data(player, DATA);
            int state = data.getInt("State");
            // state keeps the value read before start, so a player who just began is skipped below
            // and sees the first HUD a second later.
            if (state == 0 && proofOfValueCleared(player)) start(player);
            if (state != 1) continue;
            long remaining = data.getLong("Deadline") - player.level().getGameTime();
            String dimension = data.getString("Dimension");
            // An empty Dimension counts as the player's own dimension.
            boolean away = !dimension.isEmpty() && !dimension.equals(player.level().dimension().location().toString());
            // For example, an offset of 3, 0, 4 blocks gives a distance of 5, which is inside
            // radius 6.
            double distance = Math.sqrt(player.blockPosition().distSqr(zone(data)));
            player.displayClientMessage(Component.literal("MAIN SCENARIO #3 • " + RegionalScenarioManager.formatTicks(remaining) + " • "
                    + (away ? "Green Zone in " + dimension : distance <= RADIUS ? "INSIDE the Green Zone" : "Green Zone " + (int) distance + " blocks away")).withStyle(ChatFormatting.GREEN), true);
            if (remaining > 0L) continue;
            // Leaving the dimension fails the scenario even when the coordinates match.
            boolean cleared = !away && distance <= RADIUS;
            finish(player, data, cleared);
            // finish runs first, so the state is already 3 when the death event fires and onDeath
            // does not finish a second time.
            if (!cleared) player.kill();
        }
    }

    private static void start(ServerPlayer player) {
        BlockPos zone = NpcIncarnationManager.groundNear(player.serverLevel(), player.blockPosition(), 24);
        CompoundTag data = new CompoundTag();
        data.putInt("State", 1);
        // The deadline is absolute game time, so time keeps counting while the player is offline.
        data.putLong("Deadline", player.level().getGameTime() + DURATION);
        data.putLong("Zone", zone.asLong());
        data.putString("Dimension", player.level().dimension().location().toString());
        ProofOfValueManager.save(player, DATA, data);
        player.sendSystemMessage(Component.literal("[Main Scenario #3 — Green Zone] Reach the Green Zone at " + zone.getX() + " " + zone.getY() + " "
                + zone.getZ() + " and stand in it when the time runs out.").withStyle(ChatFormatting.GREEN));
        ScenarioTensuraMenus.queueOpen(player, target -> {
            // Checks again when the menu opens, because the scenario may have ended in the
            // meantime.
            if (isActiveParticipant(target)) status(target);
        });
    }

    private static void finish(ServerPlayer player, CompoundTag data, boolean cleared) {
        // State 2 is cleared and 3 is failed; only clearing sets the completion flag and pays
        // REWARD.
        data.putInt("State", cleared ? 2 : 3);
        ProofOfValueManager.save(player, DATA, data);
        if (cleared) {
            player.getPersistentData().putBoolean(MAIN_SCENARIO_3_COMPLETE, true);
            CoinManager.add(player, REWARD);
        }
        ScenarioTensuraMenus.queueResult(player, cleared, "Main Scenario #3 — Green Zone", "D", "Stand in the Green Zone when the time runs out",
                cleared ? "Inside the Green Zone" : "Outside the Green Zone", cleared ? REWARD + " Coins" : "None", "Death");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Ends the scenario as failed on a death before the deadline, so the tick loop stops
        // tracking this player.
        if (event.getEntity() instanceof ServerPlayer player && isActiveParticipant(player)) finish(player, ProofOfValueManager.data(player, DATA), false);
    }

    public static boolean isActiveParticipant(ServerPlayer player) {
        return ProofOfValueManager.data(player, DATA).getInt("State") == 1;
    }

    public static int cancelForPlayer(ServerPlayer player) {
        // Returns 1 when a scenario was cancelled and 0 when none was active.
        if (!isActiveParticipant(player)) return 0;
        CompoundTag data = ProofOfValueManager.data(player, DATA);
        data.putInt("State", 4);
        ProofOfValueManager.save(player, DATA, data);
        player.sendSystemMessage(Component.literal("Main Scenario #3 was cancelled. No reward was granted.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    public static int status(ServerPlayer player) {
        if (!isActiveParticipant(player)) {
            player.sendSystemMessage(Component.literal("You are not in the Green Zone scenario.").withStyle(ChatFormatting.RED));
            return 0;
        }
        CompoundTag data = ProofOfValueManager.data(player, DATA);
        BlockPos zone = zone(data);
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP, "MAIN SCENARIO #3 — GREEN ZONE", "", "green_zone", List.of(
                info("CATEGORY", "MAIN"), info("DIFFICULTY", "D"),
                info("TIME LEFT", RegionalScenarioManager.formatTicks(data.getLong("Deadline") - player.level().getGameTime())),
                info("CLEAR CONDITION", "STAND IN THE GREEN ZONE AT " + zone.getX() + " " + zone.getY() + " " + zone.getZ() + " WHEN TIME RUNS OUT"),
                info("REWARD", REWARD + " COINS"), info("PENALTY FOR FAILURE", "DEATH"),
                new TensuraListMenu.Entry("CANCEL SCENARIO", "Leave this scenario without reward.", "green_zone_cancel", "minecraft:red_dye"),
                new TensuraListMenu.Entry("RETURN", "Back to active scenarios.", "hub|scenario_menu", "minecraft:arrow")));
        return 1;
    }

    /** Main Scenario #3 is cleared, kept under PlayerPersisted so that it survives death. */
    static boolean cleared(ServerPlayer player) {
        // Unlike isActiveParticipant, this stays true after the scenario has ended.
        return ProofOfValueManager.data(player, DATA).getInt("State") == 2;
    }

    private static boolean proofOfValueCleared(ServerPlayer player) {
        // Gates the start: only state 2 in the Proof of Value data counts.
        return ProofOfValueManager.data(player, "JeremisProofOfValue").getInt("State") == 2;
    }

    private static BlockPos zone(CompoundTag data) {
        // Zone is a packed BlockPos long; a missing key reads 0, which unpacks to 0, 0, 0.
        return BlockPos.of(data.getLong("Zone"));
    }

    private static TensuraListMenu.Entry info(String label, String detail) {
        // Read-only rows: the "noop" action makes clicking them do nothing.
        return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper");
    }
}
