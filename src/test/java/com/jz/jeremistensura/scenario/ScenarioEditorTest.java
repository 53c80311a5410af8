/*
 * Tests the sponsor's scenario editor, which is opened with "/jeremistensura scenario create Bob".
 * In it, clicks cycle fields, "type" fills the number fields in order and slot 30 offers the
 * draft. Slot 28 opens saved templates, and slot 9 opens the reward container. Rewards are held
 * from the sponsor until the scenario ends, so balances and inventory slots are checked after
 * offers, accepts and declines.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ScenarioEditorTest {
    /**
     * JUnit 5 makes a new test instance per method by default, so each test gets fresh players and
     * a fresh console.
     */
    private final SponsoredPlayers players = new SponsoredPlayers();
    private final Console console = players.console;

    @Test
    void theSponsorEditsAndOffersAndTheIncarnationAcceptsOrDeclines() {
        assertTrue(console.run("/jeremistensura scenario create Bob").startsWith("== Scenario for Bob ==\n  [0] Type: Kill"));
        console.run("click 1");
        console.run("click 5");
        console.run("click 6");
        // The typed numbers fill amount, time, reward, penalty and life counter in that order. 60
        // is shown as 1m, and the 300 reward is held from the sponsor's 1,000 coins.
        String editor = console.run("type 2 60 300 0 1");
        for (String row : new String[] {"[1] Objective: Kill Any Monster", "[3] Amount: 2", "[4] Time: 1m", "[5] Difficulty: E", "[6] Hidden: Yes",
                "[10] Reward funding - 300 of your 1000 coins are held until the scenario ends."}) assertTrue(editor.contains(row), row);
        assertTrue(console.run("click 30").startsWith("(Player) Scenario [" + players.lastId() + "] offered to Bob.\n"));
        console.run("as Bob");
        // Because the draft is hidden, Bob's card hides the requirement, reward and failure but
        // still shows grade, time and progress.
        assertEquals("""
                == Hidden Scenario ==
                  [0] Category - Personal
                  [1] Grade - E
                  [2] Requirement - Hidden
                  [3] Time - 1m
                  [4] Reward - Hidden
                  [5] Failure - Hidden
                  [6] Progress - 0 / 2
                  [7] ACCEPT
                  [8] DECLINE
                """, console.run("tick 3"));
        assertTrue(console.run("click 7").startsWith("(Bob) Scenario accepted: Hidden Scenario\n== Scenario Center ==\n"));
        // Bob's choice to use chat messages applies to the next offer, which arrives as accept and
        // decline commands.
        assertTrue(console.run("click 1").startsWith("(Bob) Scenario notifications now use chat messages."));
        console.run("as Player");
        console.run("/jeremistensura scenario create Bob");
        console.run("click 2");
        assertTrue(console.run("click 30").contains("(Bob) Accept: /jeremistensura scenario accept " + players.lastId() + " | Decline: /jeremistensura scenario decline "));
        console.run("as Bob");
        // The decline hands the held funding back to the sponsor.
        assertTrue(console.run("/jeremistensura scenario decline " + players.lastId()).startsWith("(Player) The funding of scenario ["));
        console.run("as Player");
        console.run("/jeremistensura scenario create Bob");
        console.run("click 2");
        console.run("click 30");
        console.run("as Bob");
        assertTrue(console.run("/jeremistensura scenario accept " + players.lastId()).startsWith("(Bob) Scenario accepted: Kill 1 x"));
        assertEquals(2, ScenarioManager.activeCount(players.bob));
        // Worked number: 1,000 minus the 300 held for the hidden scenario minus 1 for the last
        // accepted one leaves 699; the declined offer's coin came back.
        assertEquals(699, CoinManager.balance(players.sponsor));
    }

    @Test
    void typedNumbersAreClampedAndCyclesWrap() {
        console.run("/jeremistensura scenario create Bob");
        // Each typed value is clamped: -5 becomes amount 1, 99999999 becomes 10080m, 5000000000
        // becomes 1,000,000,000 and 500 becomes a life counter of 99.
        String editor = console.run("type -5 99999999 5000000000 -1 500");
        for (String row : new String[] {"[3] Amount: 1 ", "[4] Time: 10080m", "[9] Reward amount: 1,000,000,000", "[15] Penalty amount/ticks: 100 ",
                "[20] Life counter: 99"}) assertTrue(editor.contains(row), row);
        // Clicking difficulty once per value wraps it back to F, and 17 clicks bring the boundary
        // mob count round to 0.
        for (int i = 0; i < Scenario.Difficulty.values().length; i++) console.run("click 5");
        for (int i = 0; i < 17; i++) console.run("click 27");
        // The life counter wraps from 99 to 1 on one click.
        String wrapped = console.run("click 20");
        assertTrue(wrapped.contains("[5] Difficulty: F") && wrapped.contains("[27] Boundary mob count: 0") && wrapped.contains("[20] Life counter: 1 "), wrapped);
    }

    @Test
    void templatesAreSavedClonedAndDeleted() {
        console.run("/jeremistensura scenario create Bob");
        console.run("click 5");
        assertTrue(console.run("click 29").startsWith("(Player) Quest template saved.\n"));
        console.run("click 31");
        console.run("/jeremistensura scenario create Bob");
        // The saved template is listed with its objective, difficulty and an eight-character id.
        assertTrue(console.run("click 28").matches("(?s)== Quest Log ==\n  \\[0] Kill 1 x \\(no target\\) \\[E] - Saved quest definition • \\w{8}\n  \\[1] RETURN.*"));
        console.run("click 0");
        // Selecting the template and cloning it gives a draft with its E difficulty.
        assertTrue(console.run("click 1").contains("[5] Difficulty: E"));
        console.run("click 28");
        console.run("click 0");
        // After slot 2 deletes it, only RETURN is left.
        assertEquals("== Quest Log ==\n  [0] RETURN - Back to the current draft.\n", console.run("click 2"));
    }

    @Test
    void anItemRewardFromTheRewardContainerIsHeldUntilTheScenarioEnds() {
        console.run("/give Player minecraft:diamond 3");
        console.run("/jeremistensura scenario create Bob");
        console.run("click 2");
        console.run("click 7");
        assertEquals("== Reward Container ==\n   Choose one of your stacks as the reward.\n  [0] 3 x Diamond - Inventory slot 0\n  [1] RETURN - Back to the current scenario draft.\n",
                console.run("click 9"));
        String editor = console.run("click 0");
        assertTrue(editor.startsWith("(Player) Reward set to 3 x Diamond.\n") && editor.contains("[8] Reward target: minecraft:diamond")
                && editor.contains("[11] Reward funding - 3 x Diamond leave your inventory until the scenario ends."), editor);
        console.run("click 31");
        // Once the draft is sent, the diamonds leave slot 0, and Bob's decline puts all 3 back
        // there.
        assertTrue(players.sponsor.getInventory().getItem(0).isEmpty());
        console.run("as Bob");
        console.run("/jeremistensura scenario decline " + players.lastId());
        assertTrue(players.sponsor.getInventory().getItem(0).is(Items.DIAMOND));
        assertEquals(3, players.sponsor.getInventory().getItem(0).getCount());
    }
}
