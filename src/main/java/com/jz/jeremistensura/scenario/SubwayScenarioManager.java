/*
 * Runs a server-wide state machine over SubwayScenarioData once per second. When idle and past the
 * cooldown it opens an election. When the election timer runs out it moves to the flag struggle.
 * The run ends with a payout when the struggle timer expires, or in defeat when the representative
 * leaves or dies. onServerTick drives the phases, and handlePopup and status form the menu loop
 * through which participants vote or cancel. onDeath and cancelForPlayer both lead into leave, and
 * every way out of a run goes through end, which removes the run's incarnations, clears
 * participants and sets the next start time.
 */
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.incarnation.NpcIncarnationData;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.incarnation.NpcIncarnationManager;
import com.jz.jeremistensura.nebula.CoinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Main Scenario #4, Struggle for the Flag, run in the subway for every player who cleared Main Scenario #3.
 * It opens with the sub scenario "Elect a Representative": ten minutes of voting, paid to voters and charged to the
 * others. The representative then carries the flag against rival incarnations; if it is still held when the hour is
 * up the run is cleared, and if the representative falls the other participants die with the flag. A participant
 * who dies is locked out of the run.
 */
public final class SubwayScenarioManager {
    /**
     * Durations are in game ticks at 20 per second. The election and the cooldown last 10 minutes
     * each and the struggle 50 minutes, so election plus struggle spans an hour. REWARD is paid
     * per participant on a clear, and VOTE_REWARD is both the bonus for voting and the charge for
     * not voting.
     */
    private static final long ELECTION_TICKS = 12000L, STRUGGLE_TICKS = 60000L, COOLDOWN_TICKS = 12000L, REWARD = 2000L, VOTE_REWARD = 500L;
    private static final String TITLE = "Main Scenario #4 — Struggle for the Flag";

    private SubwayScenarioManager() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.register(SubwayScenarioManager.class);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.overworld().getGameTime();
        // Work happens once per 20 ticks of overworld time, so every timer below is checked at
        // one-second resolution and can fire up to a second after it is due.
        if (now % 20L != 0L || !ScenarioRules.enabled(server)) return;
        SubwayScenarioData data = SubwayScenarioData.get(server);
        if (!data.running()) {
            // A new run starts only when the cooldown set by end has passed and at least one
            // online player is eligible; nothing else runs while idle.
            if (now >= data.nextStartAt && server.getPlayerList().getPlayers().stream().anyMatch(player -> eligible(player, data))) begin(server, data, now);
            return;
        }
        if ("election".equals(data.phase)) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Late arrivals can still join during the election, but a player whose death in
                // this run was recorded through ScenarioCancellationManager is kept out.
                if (eligible(player, data) && !ScenarioCancellationManager.isSubwayDeathLocked(player, data)) enrol(player, data);
            }
        }
        // The empty check comes first so that beginStruggle always has at least one candidate to
        // pick from.
        if (data.participants.isEmpty()) {
            end(server, data, now, "[Main Scenario #4] The Subway scenario ended: no participants remained.");
        } else if (now >= data.phaseEndsAt && "election".equals(data.phase)) {
            beginStruggle(server, data, now);
        } else if (now >= data.phaseEndsAt) {
            for (UUID id : data.participants) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player == null) continue;
                CoinManager.add(player, REWARD);
                data.cleared.add(id);
                ScenarioTensuraMenus.queueResult(player, true, TITLE, "C", "Keep the flag until the final phase", "The flag held", REWARD + " Coins", "Death");
            }
            end(server, data, now, "[Main Scenario #4] The flag held. The Subway scenario is cleared.");
        } else {
            // The parentheses make the time left follow either label. During the struggle the
            // label also names the flag carrier, or Nobody if they are offline.
            String text = ("election".equals(data.phase) ? "SUB SCENARIO • Elect a Representative • " : "MAIN SCENARIO #4 • Flag: "
                    + name(server, data.representative) + " • ") + RegionalScenarioManager.formatTicks(data.phaseEndsAt - now);
            for (UUID id : data.participants) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player != null) player.displayClientMessage(Component.literal(text).withStyle(ChatFormatting.AQUA), true);
            }
        }
        data.setDirty();
    }

    /**
     * Resets the per-run state and enrols every eligible online player. cleared is left untouched,
     * so players who cleared an earlier run stay excluded. withdrawn is emptied, so players who
     * left or died in the last run may join again.
     */
    private static void begin(MinecraftServer server, SubwayScenarioData data, long now) {
        data.runId = UUID.randomUUID();
        data.phase = "election";
        data.phaseEndsAt = now + ELECTION_TICKS;
        data.representative = null;
        data.participants.clear();
        data.withdrawn.clear();
        data.votes.clear();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) if (eligible(player, data)) enrol(player, data);
        data.setDirty();
    }

    private static void enrol(ServerPlayer player, SubwayScenarioData data) {
        // Enrolment is retried every second during the election, so the message and the menu are
        // only sent when add reports a new id.
        if (!data.participants.add(player.getUUID())) return;
        player.sendSystemMessage(Component.literal("[" + TITLE + "] The train stops. Sub scenario: elect a representative to carry the flag within 10 minutes.")
                .withStyle(ChatFormatting.AQUA));
        // The menu callback rechecks participation, because the player may have left before the
        // queued menu opens.
        ScenarioTensuraMenus.queueOpen(player, target -> {
            if (isActiveParticipant(target)) status(target);
        });
    }

    private static void beginStruggle(MinecraftServer server, SubwayScenarioData data, long now) {
        // Picks the most-voted participant. The strict comparison keeps the earlier candidate on a
        // tie, so with no votes at all the first participant is chosen. Example: with order A, B,
        // C and votes A 2, B 2, C 1, A is elected.
        List<UUID> candidates = new ArrayList<>(data.participants);
        UUID elected = candidates.get(0);
        for (UUID candidate : candidates) {
            if (Collections.frequency(data.votes.values(), candidate) > Collections.frequency(data.votes.values(), elected)) elected = candidate;
        }
        for (UUID id : data.participants) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) continue;
            boolean voted = data.votes.containsKey(id);
            // Voters gain VOTE_REWARD and non-voters lose the same amount through a negative add.
            // Offline participants are skipped and are neither paid nor charged.
            CoinManager.add(player, voted ? VOTE_REWARD : -VOTE_REWARD);
            player.sendSystemMessage(Component.literal("[Sub Scenario — Elect a Representative] " + (voted ? "Cleared: +" : "You did not vote: -")
                    + VOTE_REWARD + " Coins.").withStyle(voted ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        data.representative = elected;
        data.phase = "struggle";
        data.phaseEndsAt = now + STRUGGLE_TICKS;
        ServerPlayer representative = server.getPlayerList().getPlayer(elected);
        // Rivals spawn only if the representative is online, and their number grows with the run:
        // 3 participants give 5 rivals. Each rival gets runId, the same id end later passes to
        // cleanupScenario.
        if (representative != null) {
            for (int i = 0; i < 2 + data.participants.size(); i++) {
                NpcIncarnationEntity rival = NpcIncarnationManager.spawn(representative.serverLevel(), NpcIncarnationManager.groundNear(representative.serverLevel(),
                        representative.blockPosition(), 16), WorldScenarioManager.Grade.D, NpcIncarnationData.ScenarioScope.WORLD, data.runId);
                if (rival != null) rival.setTarget(representative);
            }
        }
        for (UUID id : data.participants) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) player.sendSystemMessage(Component.literal("[" + TITLE + "] " + name(server, elected)
                    + " carries the flag. Keep it for 50 minutes; rival incarnations are coming.").withStyle(ChatFormatting.AQUA));
        }
    }

    private static void end(MinecraftServer server, SubwayScenarioData data, long now, String message) {
        NpcIncarnationManager.cleanupScenario(server, data.runId, false);
        // The phase becomes complete only when the struggle timer ran out with the representative
        // still enrolled. An administrator stop, an empty run, or a fallen representative (already
        // removed by leave) all set idle.
        data.phase = "struggle".equals(data.phase) && data.participants.contains(data.representative) && now >= data.phaseEndsAt ? "complete" : "idle";
        data.nextStartAt = now + COOLDOWN_TICKS;
        data.participants.clear();
        data.setDirty();
        server.getPlayerList().broadcastSystemMessage(Component.literal(message).withStyle(ChatFormatting.AQUA), false);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Runs at lowest priority, after this event's higher-priority handlers. Only deaths of
        // participants in a running run matter. The recorded death stops the election loop from
        // re-enrolling the player, and withdrawn keeps eligible false for the rest of the run.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        SubwayScenarioData data = SubwayScenarioData.get(player.getServer());
        if (!data.running() || !data.participants.contains(player.getUUID())) return;
        SoulInventoryManager.onConfirmedDeath(player);
        ScenarioCancellationManager.markSubwayDeath(player, data.runId, data.phaseEndsAt);
        data.withdrawn.add(player.getUUID());
        player.sendSystemMessage(Component.literal("You died in the Subway scenario and cannot rejoin this run.").withStyle(ChatFormatting.RED));
        leave(player, data);
    }

    /**
     * Returns 1 if a run was ended and 0 if none was running.
     */
    public static int stop(MinecraftServer server) {
        SubwayScenarioData data = SubwayScenarioData.get(server);
        if (!data.running()) return 0;
        end(server, data, server.overworld().getGameTime(), "[Main Scenario #4] The Subway scenario was stopped by an administrator.");
        return 1;
    }

    public static boolean handlePopup(ServerPlayer player, String action) {
        SubwayScenarioData data = SubwayScenarioData.get(player.getServer());
        // Cancel is honoured in any phase, and the menu is closed only when the cancel succeeded.
        if ("subway_cancel".equals(action)) {
            int result = cancelForPlayer(player);
            if (result > 0) player.closeContainer();
            return result > 0;
        }
        // Votes count only during the election and only from a participant. The text after the
        // prefix must parse as the UUID of a current participant, which may be the voter themself.
        if (!action.startsWith("subway_vote|") || !"election".equals(data.phase) || !data.participants.contains(player.getUUID())) return false;
        UUID candidate;
        try {
            candidate = UUID.fromString(action.substring("subway_vote|".length()));
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (!data.participants.contains(candidate)) return false;
        // put replaces any earlier ballot, so each voter counts once. The menu is then reopened to
        // show the updated counts.
        data.votes.put(player.getUUID(), candidate);
        data.setDirty();
        player.sendSystemMessage(Component.literal("You voted for " + name(player.getServer(), candidate) + ".").withStyle(ChatFormatting.AQUA));
        status(player);
        return true;
    }

    public static boolean isActiveParticipant(ServerPlayer player) {
        SubwayScenarioData data = SubwayScenarioData.get(player.getServer());
        return data.running() && data.participants.contains(player.getUUID());
    }

    public static int cancelForPlayer(ServerPlayer player) {
        if (!isActiveParticipant(player)) return 0;
        SubwayScenarioData data = SubwayScenarioData.get(player.getServer());
        data.withdrawn.add(player.getUUID());
        player.sendSystemMessage(Component.literal("You left the Subway scenario. No reward was granted.").withStyle(ChatFormatting.YELLOW));
        leave(player, data);
        return 1;
    }

    private static void leave(ServerPlayer player, SubwayScenarioData data) {
        data.participants.remove(player.getUUID());
        data.votes.remove(player.getUUID());
        // Besides the leaver's own ballot, votes cast for them are removed through the live values
        // view. Those voters then count as not having voted when the election is paid out.
        data.votes.values().removeIf(player.getUUID()::equals);
        data.setDirty();
        // During the election the representative is null, so leaving can only end the run during
        // the struggle.
        if (!player.getUUID().equals(data.representative)) return;
        MinecraftServer server = player.getServer();
        for (UUID id : data.participants) {
            ServerPlayer other = server.getPlayerList().getPlayer(id);
            if (other != null) ScenarioTensuraMenus.queueResult(other, false, TITLE, "C", "Keep the flag until the final phase", "The flag fell", "None", "Death");
        }
        // The remaining participants are copied before end clears the set, and they are killed
        // only afterwards. Because participants is already empty by then, onDeath ignores these
        // deaths instead of calling leave again.
        List<UUID> losers = List.copyOf(data.participants);
        end(server, data, server.overworld().getGameTime(), "[Main Scenario #4] The representative fell and the flag was lost.");
        for (UUID id : losers) {
            ServerPlayer other = server.getPlayerList().getPlayer(id);
            if (other != null) other.kill();
        }
    }

    public static int status(ServerPlayer player) {
        if (!isActiveParticipant(player)) {
            player.sendSystemMessage(Component.literal("You are not taking part in the Subway scenario.").withStyle(ChatFormatting.RED));
            return 0;
        }
        MinecraftServer server = player.getServer();
        SubwayScenarioData data = SubwayScenarioData.get(server);
        boolean election = "election".equals(data.phase);
        List<TensuraListMenu.Entry> entries = new ArrayList<>(List.of(
                info("CATEGORY", "MAIN"), info("PHASE", election ? "SUB SCENARIO — ELECT A REPRESENTATIVE" : "STRUGGLE FOR THE FLAG"),
                info("TIME LEFT", RegionalScenarioManager.formatTicks(data.phaseEndsAt - server.overworld().getGameTime())),
                info("CLEAR CONDITION", "KEEP THE FLAG UNTIL THE FINAL PHASE"),
                info("REPRESENTATIVE", data.representative == null ? "Not elected" : name(server, data.representative)),
                info("PARTICIPANTS", Integer.toString(data.participants.size())),
                info("REWARD", (election ? VOTE_REWARD + " COINS FOR VOTING" : REWARD + " COINS")),
                info("PENALTY FOR FAILURE", election ? "NOT VOTING: -" + VOTE_REWARD + " COINS" : "DEATH")));
        if (election) {
            // Each vote button carries the action that handlePopup parses: subway_vote| followed
            // by the candidate's UUID.
            for (UUID candidate : data.participants) {
                entries.add(new TensuraListMenu.Entry("VOTE: " + name(server, candidate), Collections.frequency(data.votes.values(), candidate) + " vote(s)",
                        "subway_vote|" + candidate, "minecraft:white_banner"));
            }
        }
        entries.add(new TensuraListMenu.Entry("CANCEL SCENARIO", "Leave the Subway scenario without reward.", "subway_cancel", "minecraft:red_dye"));
        entries.add(new TensuraListMenu.Entry("RETURN", "Back to active scenarios.", "hub|scenario_menu", "minecraft:arrow"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP, "MAIN SCENARIO #4 — STRUGGLE FOR THE FLAG", "", "subway_scenario", entries);
        return 1;
    }

    private static boolean eligible(ServerPlayer player, SubwayScenarioData data) {
        return player.isAlive() && !player.isSpectator() && GreenZoneScenarioManager.cleared(player)
                && !data.cleared.contains(player.getUUID()) && !data.withdrawn.contains(player.getUUID());
    }

    private static String name(MinecraftServer server, UUID id) {
        // Ids that are null or belong to offline players display as Nobody.
        ServerPlayer player = id == null ? null : server.getPlayerList().getPlayer(id);
        return player == null ? "Nobody" : player.getGameProfile().getName();
    }

    private static TensuraListMenu.Entry info(String label, String detail) {
        return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper");
    }
}
