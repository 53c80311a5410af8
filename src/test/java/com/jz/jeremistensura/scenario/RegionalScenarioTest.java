/*
 * Tests regional scenarios started by the admin command. The grade must be one of the named
 * grades. A nearby player accepts with click 6 or declines with click 7, and nearby NPC
 * incarnations are bound to the run. When the discard time runs out, the offer or run is dropped
 * and the NPCs are freed.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import console.Console;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class RegionalScenarioTest {
    @Test
    void anAdminStartsItANearbyPlayerAcceptsAndAnIncarnationJoinsUntilItExpires() {
        Console console = WorldScenarioTest.start();
        // The discard time is set to 400 ticks so the run can expire within the test.
        console.run("/gamerule regionalScenarioDiscardTicks 400");
        // An unknown grade is refused with the list of accepted grades, and nothing is created.
        assertTrue(console.run("/jeremistensura admin regional e hunt").contains("Choose f, d, c, b, a, s, historical, narrative or mythical."));
        assertTrue(console.run("/jeremistensura admin regional c hunt").contains("Created regional scenario "));
        // The NPC is spawned before the offer reaches the player, so it is nearby when the
        // scenario takes its participants.
        NpcIncarnationEntity npc = (NpcIncarnationEntity) console.player.level().getEntity(WorldScenarioTest.spawn(console, "jeremis_tensura:npc_incarnation"));
        console.tick(12);
        assertTrue(console.drain().contains("== Hunt 15 hostile monsters - C-grade ==\n  [0] Category - Regional"));
        console.run("click 6");
        assertTrue(RegionalScenarioManager.isActiveParticipant(console.player));
        assertTrue(npc.scenarioId().isPresent());
        console.tick(20);
        // The action bar shows the objective, the seconds left and the player and NPC counts; 1 or
        // 2 NPCs are accepted.
        assertTrue(console.drain().matches("(?s).*\\[action bar\\] Hunt 15 hostile monsters • \\d+s • 1 players • [12] NPCs.*"));
        console.tick(400);
        assertTrue(console.drain().contains("Regional scenario expired or was declined."));
        // After expiry the NPC is still alive but no longer bound to any scenario.
        assertTrue(npc.isAlive() && npc.scenarioId().isEmpty());
    }

    @Test
    void hostedScenariosNameTheCardAndADeclinedOfferIsDiscarded() {
        Console console = WorldScenarioTest.start();
        console.run("/jeremistensura admin regional mythical defend_the_gate");
        console.tick(12);
        assertTrue(console.drain().contains("== Defend the Gate - Mythical-grade =="));
        console.run("click 7");
        // The offer declined with click 7 is later discarded with the same expiry message.
        console.tick(600);
        assertTrue(console.drain().contains("Regional scenario expired or was declined."));
    }

    @Test
    void anAvatarNearbyDoesNotJoin() {
        Console console = WorldScenarioTest.start();
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:avatar");
        console.run("skill jeremis_tensura:avatar press 0");
        console.run("/jeremistensura admin regional s");
        console.tick(12);
        console.run("click 6");
        console.tick(20);
        long bound = 0;
        // Only NPC incarnations with a scenario id are counted, and the action bar must show that
        // same count, so the active avatar adds nothing.
        for (Entity entity : console.server.overworld().getAllEntities()) {
            if (entity instanceof NpcIncarnationEntity npc && npc.scenarioId().isPresent()) bound++;
        }
        assertTrue(console.drain().contains("1 players • " + bound + " NPCs"));
    }
}
