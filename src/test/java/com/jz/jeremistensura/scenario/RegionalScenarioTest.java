package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import console.Console;
import org.junit.jupiter.api.Test;

class RegionalScenarioTest {
    @Test
    void anAdminStartsItANearbyPlayerAcceptsAndAnIncarnationJoinsUntilItExpires() {
        Console console = WorldScenarioTest.start();
        console.run("/gamerule regionalScenarioDiscardTicks 400");
        RegionalScenarioManager.adminStart(console.player, "e", "hunt");
        assertTrue(console.drain().contains("Choose f, d, c, b, a, s, historical, narrative or mythical."));
        RegionalScenarioManager.adminStart(console.player, "c", "hunt");
        assertTrue(console.drain().contains("Created regional scenario "));
        NpcIncarnationEntity npc = (NpcIncarnationEntity) console.player.level().getEntity(WorldScenarioTest.spawn(console, "jeremis_tensura:npc_incarnation"));
        console.tick(12);
        String card = console.drain();
        assertTrue(card.contains("== Hunt 15 hostile monsters - C-grade =="), card);
        assertTrue(card.contains("  [6] ACCEPT"), card);
        console.run("click 6");
        assertTrue(RegionalScenarioManager.isActiveParticipant(console.player));
        assertTrue(npc.scenarioId().isPresent());
        console.tick(20);
        assertTrue(console.drain().matches("(?s).*\\[action bar\\] Hunt 15 hostile monsters • \\d+s • 1 players • [12] NPCs.*"));
        console.tick(400);
        assertTrue(console.drain().contains("Regional scenario expired or was declined."));
        assertFalse(RegionalScenarioManager.isActiveParticipant(console.player));
        assertTrue(npc.isAlive() && npc.scenarioId().isEmpty());
    }

    @Test
    void hostedScenariosNameTheCardAndADeclinedOfferIsDiscarded() {
        Console console = WorldScenarioTest.start();
        RegionalScenarioManager.adminStart(console.player, "mythical", "defend_the_gate");
        console.tick(12);
        assertTrue(console.drain().contains("== Defend the Gate - Mythical-grade =="));
        console.run("click 7");
        console.tick(600);
        assertTrue(console.drain().contains("Regional scenario expired or was declined."));
    }
}
