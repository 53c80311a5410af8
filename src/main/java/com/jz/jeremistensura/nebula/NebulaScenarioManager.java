/*
 * Moves a Nebula's scenario through its states: start creates a recruiting one, join adds
 * participants, begin sets the deadline, onKill counts monster kills, and finish settles the
 * result. No timer runs; expiry is checked in current, which every other entry point calls first,
 * so an overdue Hunt fails the next time a member's action or menu reaches it. Changes are made in
 * place on the Nebula's scenario and saved through NebulaManager.setDirty.
 */
package com.jz.jeremistensura.nebula;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;

/** Runs each Nebula's scenario: a Hunt of monsters within ten minutes, paid in Coins to every participant. */
public final class NebulaScenarioManager {
    /**
     * Ten minutes in ticks: 10 × 60 × 20 = 12000.
     */
    private static final long TIME_LIMIT = 10L * 60L * 20L;

    private NebulaScenarioManager() {
    }

    /** The player's Nebula scenario, running or last finished; a Hunt past its deadline fails here. */
    public static NebulaScenario current(ServerPlayer player) {
        NebulaManager.Nebula nebula = NebulaManager.of(player);
        if (nebula == null || nebula.scenario == null) return null;
        NebulaScenario scenario = nebula.scenario;
        // Compared with overworld game time, the same clock begin uses to set the deadline.
        if (scenario.state == NebulaScenario.State.ACTIVE && player.getServer().overworld().getGameTime() >= scenario.deadline) {
            finish(player.getServer(), nebula, NebulaScenario.State.FAILED, "The " + scenario.type.display() + " failed: time ran out.");
        }
        return scenario;
    }

    public static int start(ServerPlayer leader, NebulaScenario.Difficulty difficulty) {
        NebulaManager.Nebula nebula = NebulaManager.of(leader);
        if (nebula == null || !nebula.leader.equals(leader.getUUID())) return NebulaManager.fail(leader, "Only a Nebula's leader proposes its scenario.");
        // Calling current first settles an overdue Hunt, so a timed-out scenario no longer blocks
        // a new proposal.
        NebulaScenario current = current(leader);
        if (current != null && (current.state == NebulaScenario.State.RECRUITING || current.state == NebulaScenario.State.ACTIVE)) {
            return NebulaManager.fail(leader, "Your Nebula already has a scenario.");
        }
        NebulaScenario scenario = new NebulaScenario();
        scenario.difficulty = difficulty;
        // The leader is enrolled at once, so even a solo Hunt has one participant to pay.
        scenario.participants.add(leader.getUUID());
        // Replaces any finished scenario; its result is not kept.
        nebula.scenario = scenario;
        NebulaManager.setDirty(leader.getServer());
        NebulaManager.tell(leader.getServer(), nebula, "A " + difficulty.display() + " " + scenario.type.display() + " is recruiting: join it from the Nebula menu.");
        return 1;
    }

    public static int join(ServerPlayer player) {
        NebulaScenario scenario = current(player);
        // A second join adds nothing to the set, but the announcement is still sent.
        if (scenario == null || scenario.state != NebulaScenario.State.RECRUITING) return NebulaManager.fail(player, "Your Nebula's scenario is not recruiting.");
        scenario.participants.add(player.getUUID());
        NebulaManager.setDirty(player.getServer());
        NebulaManager.tell(player.getServer(), NebulaManager.of(player), player.getGameProfile().getName() + " joined the " + scenario.type.display() + ".");
        return 1;
    }

    public static int begin(ServerPlayer leader) {
        NebulaManager.Nebula nebula = NebulaManager.of(leader);
        NebulaScenario scenario = current(leader);
        // When the player has no Nebula, current returns null, so the scenario test fails before
        // nebula is dereferenced.
        if (scenario == null || scenario.state != NebulaScenario.State.RECRUITING || !nebula.leader.equals(leader.getUUID())) {
            return NebulaManager.fail(leader, "Only the leader begins a recruiting scenario.");
        }
        scenario.state = NebulaScenario.State.ACTIVE;
        // Example: begun at game time 50000, the Hunt fails once game time reaches 62000.
        scenario.deadline = leader.getServer().overworld().getGameTime() + TIME_LIMIT;
        NebulaManager.setDirty(leader.getServer());
        NebulaManager.tell(leader.getServer(), nebula, "The " + scenario.type.display() + " begins: kill " + (int) scenario.target() + " monsters within 10:00.");
        return 1;
    }

    /** A participant's monster kill counts for the whole Nebula. */
    public static void onKill(ServerPlayer killer, LivingEntity victim) {
        NebulaScenario scenario = current(killer);
        // Only participants of an active scenario count, and only victims whose type is in the
        // MONSTER category.
        if (scenario == null || scenario.state != NebulaScenario.State.ACTIVE || !scenario.participants.contains(killer.getUUID())
                || victim.getType().getCategory() != MobCategory.MONSTER) return;
        scenario.progress++;
        NebulaManager.setDirty(killer.getServer());
        // The true flag puts the count on the action bar, e.g. "Nebula Hunt: 7/20".
        killer.displayClientMessage(Component.literal("Nebula " + scenario.type.display() + ": " + (int) scenario.progress + "/" + (int) scenario.target()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        // Reaching the target, e.g. the 20th kill at B-grade, completes the scenario; later kills
        // stop counting because the state is no longer ACTIVE.
        if (scenario.progress >= scenario.target()) {
            finish(killer.getServer(), NebulaManager.of(killer), NebulaScenario.State.COMPLETED, "The " + scenario.type.display() + " is cleared!");
        }
    }

    private static void finish(MinecraftServer server, NebulaManager.Nebula nebula, NebulaScenario.State state, String text) {
        NebulaScenario scenario = nebula.scenario;
        scenario.state = state;
        NebulaManager.setDirty(server);
        NebulaManager.tell(server, nebula, text);
        // FAILED ends here with only the message; Coins follow only a COMPLETED result.
        if (state != NebulaScenario.State.COMPLETED) return;
        int reward = CoinManager.scenarioReward(scenario.difficulty.name());
        for (UUID id : scenario.participants) {
            ServerPlayer participant = server.getPlayerList().getPlayer(id);
            // Participants offline at completion receive no Coins.
            if (participant == null) continue;
            CoinManager.add(participant, reward);
            participant.sendSystemMessage(Component.literal("You earned " + reward + " Coins.").withStyle(ChatFormatting.GOLD));
        }
    }
}
