/*
 * Tracks a one-off dungeon per player in a CompoundTag read and written through
 * ProofOfValueManager under DATA; its State only moves forward from 0. Once per second,
 * onServerTick starts the dungeon for each online, living player found in
 * SubwayScenarioData.cleared, shows the countdown, and fails the run at its deadline. onDeath ends
 * the run as a failure when the player dies, or as a clear when an incarnation carrying the
 * player's run id dies. cancelForPlayer ends it without reward. After any of these the player is
 * not started again, because start is only reached from State 0.
 */
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.incarnation.NpcIncarnationManager;
import com.jz.jeremistensura.nebula.CoinManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The hidden Theatre Dungeon: revealed to a player who cleared Main Scenario #4. The Theatre Master takes the stage
 * beside them; defeating it within ten minutes clears the scenario.
 */
@EventBusSubscriber(modid = "jeremis_tensura")
public final class TheatreDungeonManager {
    // "State" values: 0 not begun, 1 active, 2 cleared, 3 failed, 4 cancelled
    private static final String DATA = "JeremisTheatreDungeon";
    private static final String TITLE = "Hidden Scenario — Theatre Dungeon";
    /**
     * DURATION is 12000 ticks, which is ten minutes at 20 ticks per second.
     */
    private static final long DURATION = 12000L, REWARD = 5000L;

    private TheatreDungeonManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per 20 ticks of overworld time, and only while ScenarioRules.enabled holds.
        if (event.getServer().overworld().getGameTime() % 20L != 0L || !ScenarioRules.enabled(event.getServer())) return;
        SubwayScenarioData subway = SubwayScenarioData.get(event.getServer());
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            CompoundTag data = ProofOfValueManager.data(player, DATA);
            // A missing State reads as 0, so any player not yet recorded who appears in the Subway
            // cleared set is started here.
            if (data.getInt("State") == 0 && subway.cleared.contains(player.getUUID()) && player.isAlive()) start(player);
            if (data.getInt("State") != 1) continue;
            // Deadline and this check both use the player's own level time. A player who was
            // offline past the deadline is failed on the first tick after they return, since State
            // is still 1.
            long remaining = data.getLong("Deadline") - player.level().getGameTime();
            player.displayClientMessage(Component.literal("HIDDEN SCENARIO • Theatre Dungeon • " + RegionalScenarioManager.formatTicks(remaining))
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
            if (remaining <= 0L) finish(player, data, false);
        }
    }

    private static void start(ServerPlayer player) {
        UUID run = UUID.randomUUID();
        NpcIncarnationEntity master = NpcIncarnationManager.spawnTheatreMaster(player.serverLevel(),
                NpcIncarnationManager.groundNear(player.serverLevel(), player.blockPosition(), 10), run);
        // Nothing is saved before the spawn succeeds, so a failed spawn leaves State at 0 and the
        // next second tries again.
        if (master == null) return;
        master.setTarget(player);
        CompoundTag data = new CompoundTag();
        data.putInt("State", 1);
        // Run stores the id given to spawnTheatreMaster, and onDeath compares an incarnation's
        // scenarioId against it.
        data.putUUID("Run", run);
        data.putLong("Deadline", player.level().getGameTime() + DURATION);
        ProofOfValueManager.save(player, DATA, data);
        player.sendSystemMessage(Component.literal("[" + TITLE + "] The curtain rises. Defeat the Theatre Master within 10 minutes.")
                .withStyle(ChatFormatting.DARK_PURPLE));
        // The callback rechecks that the run is still active when the queued menu actually opens.
        ScenarioTensuraMenus.queueOpen(player, target -> {
            if (isActiveParticipant(target)) status(target);
        });
    }

    private static void finish(ServerPlayer player, CompoundTag data, boolean cleared) {
        // The new state is saved before cleanup and payout. This moves the run out of State 1, so
        // no later tick or death event can finish the same run again.
        data.putInt("State", cleared ? 2 : 3);
        ProofOfValueManager.save(player, DATA, data);
        NpcIncarnationManager.cleanupScenario(player.getServer(), data.getUUID("Run"), cleared);
        if (cleared) CoinManager.add(player, REWARD);
        ScenarioTensuraMenus.queueResult(player, cleared, TITLE, "B", "Defeat the Theatre Master",
                cleared ? "The Theatre Master fell" : "The Theatre Master still stands", cleared ? REWARD + " Coins" : "None", "No reward");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Entities without a server are ignored.
        if (event.getEntity().getServer() == null) return;
        if (event.getEntity() instanceof ServerPlayer player && isActiveParticipant(player)) {
            finish(player, ProofOfValueManager.data(player, DATA), false);
        } else if (event.getEntity() instanceof NpcIncarnationEntity npc && npc.scenarioId().isPresent()) {
            UUID run = npc.scenarioId().get();
            for (ServerPlayer player : event.getEntity().getServer().getPlayerList().getPlayers()) {
                CompoundTag data = ProofOfValueManager.data(player, DATA);
                if (data.getInt("State") == 1 && run.equals(data.getUUID("Run"))) finish(player, data, true);
            }
        }
    }

    public static boolean isActiveParticipant(ServerPlayer player) {
        return ProofOfValueManager.data(player, DATA).getInt("State") == 1;
    }

    public static int cancelForPlayer(ServerPlayer player) {
        if (!isActiveParticipant(player)) return 0;
        CompoundTag data = ProofOfValueManager.data(player, DATA);
        // State 4 ends the run and, since start needs State 0, also keeps it from beginning again.
        data.putInt("State", 4);
        ProofOfValueManager.save(player, DATA, data);
        NpcIncarnationManager.cleanupScenario(player.getServer(), data.getUUID("Run"), false);
        player.sendSystemMessage(Component.literal("The Theatre Dungeon was cancelled. The Theatre Master left the stage.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    public static int status(ServerPlayer player) {
        if (!isActiveParticipant(player)) {
            player.sendSystemMessage(Component.literal("You are not in the Theatre Dungeon.").withStyle(ChatFormatting.RED));
            return 0;
        }
        CompoundTag data = ProofOfValueManager.data(player, DATA);
        // The menu is built only for an active run, so Deadline is present.
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP, "HIDDEN SCENARIO — THEATRE DUNGEON", "", "theatre_dungeon", List.of(
                info("CATEGORY", "HIDDEN"), info("DIFFICULTY", "B"),
                info("TIME LEFT", RegionalScenarioManager.formatTicks(data.getLong("Deadline") - player.level().getGameTime())),
                info("CLEAR CONDITION", "DEFEAT THE THEATRE MASTER"),
                info("REWARD", REWARD + " COINS"), info("PENALTY FOR FAILURE", "NO REWARD"),
                new TensuraListMenu.Entry("CANCEL SCENARIO", "Leave the dungeon without reward.", "theatre_cancel", "minecraft:red_dye"),
                new TensuraListMenu.Entry("RETURN", "Back to active scenarios.", "hub|scenario_menu", "minecraft:arrow")));
        return 1;
    }

    private static TensuraListMenu.Entry info(String label, String detail) {
        return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper");
    }
}
