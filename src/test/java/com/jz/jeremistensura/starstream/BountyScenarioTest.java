/*
 * Drives the Bounty Scenario from the target's and a hunter's side on a console server: a new
 * player turns down a dokkaebi four times to become the bounty target, then clears the escorts.
 * Tests then check the on-screen timer and card, payment on survival or on a hunter's kill,
 * cancellation from the card, and a target who is offline past the deadline. Menu rows are found
 * by label through NpcDokkaebiTest.clickRow instead of fixed row numbers.
 */
package com.jz.jeremistensura.starstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/**
 * Each test marks its own target (live bounties are kept in a static map across the servers of one JVM). The target
 * first cancels Main Scenario #1 (it would end in death), then fights off the escorts.
 */
class BountyScenarioTest {
    /**
     * Cancels Main Scenario #1 first so it cannot end in death, gives a sword, declines the
     * dokkaebi four times (button 4) to start the bounty, then hits each escort up to 30 times
     * until it dies; the dokkaebi is returned so a hunter can later sign with it.
     */
    private static NpcDokkaebiEntity markTarget(Console c, String name) {
        c.join(name, 4);
        c.run("as " + name);
        assertTrue(NpcDokkaebiTest.clickRow(c, c.run("tick 25"), "CANCEL SCENARIO").contains("Main Scenario #1 was cancelled."));
        c.run("/give " + name + " minecraft:diamond_sword");
        NpcDokkaebiEntity d = NpcDokkaebiManager.spawnNear(c.player);
        for (int i = 0; i < 4; i++) NpcDokkaebiTest.answer(c, d, 4);
        assertTrue(BountyScenarioManager.isActive(c.player));
        for (UUID id : d.escorts()) {
            Entity escort = c.server.overworld().getEntity(id);
            for (int i = 0; i < 30 && escort.isAlive(); i++) c.run("hit #" + escort.getId());
        }
        return d;
    }

    private static String openCard(Console c) {
        return NpcDokkaebiTest.clickRow(c, c.run("/jeremistensura scenario"), "Bounty Scenario");
    }

    @Test
    void theTargetSeesTheCardAndTheTimer() {
        Console c = NpcDokkaebiTest.start();
        markTarget(c, "Carded");
        // The timer counts down from five minutes, so after the setup and 40 more ticks it reads
        // 4:59.
        assertTrue(c.run("tick 40").contains("[action bar] Bounty Scenario • Survive • 4:59"));
        String card = openCard(c);
        // The card offers 2500 Coins, half the 5000 announced when the bounty began.
        assertTrue(card.contains("== BOUNTY SCENARIO ==") && card.contains("Role - Target") && card.contains("Reward - 2500 Coins"), card);
    }

    @Test
    void survivingPaysHalfTheRewardAndAHuntersKillPaysAll() {
        Console c = NpcDokkaebiTest.start();
        markTarget(c, "Survivor");
        // 1300 ticks plus the 4720 below, added to the setup ticks, carry the target past the five
        // minute (6000 tick) deadline.
        c.tick(1300);
        long before = CoinManager.balance(c.player);
        String shown = c.run("tick 4720");
        assertTrue(shown.contains("You survived the Bounty Scenario and earned 2500 Coins."), shown);
        // Survival pays exactly the 2500 shown on the card.
        assertEquals(before + 2500L, CoinManager.balance(c.player));

        NpcDokkaebiEntity d = markTarget(c, "Prey");
        int prey = c.player.getId();
        c.join("Hunter", 4);
        c.run("as Hunter");
        c.run("/give Hunter minecraft:diamond_sword");
        // The hunter accepts the same dokkaebi's contract (button 3), which assigns the kill
        // objective on Prey.
        NpcDokkaebiTest.answer(c, d, 3);
        assertTrue(c.run("tick 20").contains("(Hunter) [action bar] Bounty Scenario • Kill Prey"));
        String kill = "";
        // Hits stop once the output reports a respawn, at most ten times, so a kill is seen
        // without hitting past it.
        for (int i = 0; i < 10 && !kill.contains("respawned"); i++) kill += c.run("hit #" + prey);
        // A hunter's kill pays the full 5000, twice the survival reward.
        assertTrue(kill.contains("Bounty claimed: 5000 Coins."), kill);
    }

    @Test
    void theTargetCancelsFromTheCard() {
        Console c = NpcDokkaebiTest.start();
        markTarget(c, "Quitter");
        assertTrue(NpcDokkaebiTest.clickRow(c, openCard(c), "CANCEL SCENARIO").contains("The Bounty Scenario was cancelled. No reward was granted."));
        assertFalse(BountyScenarioManager.isActive(c.player));
        // Cancelling pays nothing, so the new player's balance stays at 0.
        assertEquals(0L, CoinManager.balance(c.player));
    }

    @Test
    void aTargetWhoReturnsAfterTheDeadlineIsNotPaid() {
        Console c = NpcDokkaebiTest.start();
        markTarget(c, "Absent");
        ServerPlayer away = c.player;
        // The target leaves the server before the deadline passes.
        c.server.getPlayerList().remove(away);
        c.tick(6020);
        // The same name rejoins with the old persistent data merged back in, so the bounty record
        // returns with the player.
        c.join("Absent", 4).getPersistentData().merge(away.getPersistentData());
        c.run("as Absent");
        String shown = c.run("tick 20");
        // Returning after the deadline neither pays a reward nor keeps the bounty active.
        assertFalse(shown.contains("You survived the Bounty Scenario"), shown);
        assertFalse(BountyScenarioManager.isActive(c.player));
    }
}
