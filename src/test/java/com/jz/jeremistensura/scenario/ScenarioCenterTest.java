/*
 * Walks the Scenario Center menus: the inbox lists a scenario that Bob accepted, its card opens
 * and returns, and the planned catalogue opens an entry and returns step by step. The menus open
 * as Bob, and each click acts on whichever menu is currently shown.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import org.junit.jupiter.api.Test;

class ScenarioCenterTest {
    @Test
    void theInboxListsScenariosOpensTheirCardsAndTheCatalogue() {
        SponsoredPlayers players = new SponsoredPlayers();
        Console console = players.console;
        // The draft needs a target before it is built, so the card reads "Kill 1 x Zombie".
        ScenarioDrafts.get(players.sponsor, players.bob.getUUID()).target = "minecraft:zombie";
        ScenarioManager.offer(players.sponsor, players.bob, ScenarioDrafts.build(players.sponsor, players.bob));
        ScenarioManager.accept(players.bob, players.lastId());
        console.run("as Bob");
        // The 3 ticks let the scenario reach Bob's screen. Closing that menu makes the command
        // open the Scenario Center fresh.
        console.run("tick 3");
        players.bob.closeContainer();
        assertTrue(console.run("/jeremistensura scenario").startsWith("== Scenario Center ==\n   Every offered or active scenario affecting you.\n"
                + "  [0] Kill 1 x Zombie - Active | F | 0/1\n"));
        assertEquals("""
                == Kill 1 x Zombie ==
                  [0] Category - Personal
                  [1] Grade - F
                  [2] Time - none
                  [3] Reward - 1 coins
                  [4] Failure - None
                  [5] Progress - 0 / 1
                  [6] CANCEL SCENARIO - Cancel this active scenario without reward. You must not have been attacked for 2 minutes.
                  [7] RETURN
                """, console.run("click 0"));
        // Slot 7 on the card is RETURN back to the inbox; slot 2 there opens the planned
        // catalogue.
        assertTrue(console.run("click 7").startsWith("== Scenario Center ==\n"));
        assertTrue(console.run("click 2").startsWith("== Planned Scenarios ==\n  [0] Main Scenario #2 — Escape - Main | E | Preview only\n"));
        // Slot 1 in the catalogue opens the Green Zone entry, whose slot 7 returns to the
        // catalogue and then to the inbox.
        assertEquals("""
                == Main Scenario #3 — Green Zone ==
                  [0] Category - Main
                  [1] Difficulty - D
                  [2] Clear Conditions - Stand in the Green Zone when the time runs out.
                  [3] Time Limit - 30 minutes
                  [4] Reward - 1,000 coins
                  [5] Failure - Death
                  [6] Status - Functional scenario
                  [7] RETURN - Back to the planned scenario catalog.
                """, console.run("click 1"));
        assertTrue(console.run("click 7").startsWith("== Planned Scenarios =="));
        assertTrue(console.run("click 7").startsWith("== Scenario Center =="));
    }
}
