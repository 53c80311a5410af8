/*
 * Tests Main Scenario #1, Prove Your Value. It is offered 22 ticks after start, and kills bank
 * coins that are paid out when the deadline passes. It is not offered again once cleared. A player
 * who makes no kill dies at the deadline, while a player who cancelled neither dies nor gets a
 * reward.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class ProofOfValueTest {
    @Test
    void offeredOnceKillsBankCoinsAndTheDeadlinePaysThem() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.tick(22);
        assertTrue(console.drain().contains("== MAIN SCENARIO #1 — PROVE YOUR VALUE =="));
        console.player.closeContainer();
        console.run("/give Player minecraft:diamond_sword");
        // The spawn reply contains "#<id>". The regex keeps only the digits after the '#', so the
        // id can be used in hit commands.
        String zombie = console.run("spawn minecraft:zombie").replaceAll("(?s).*#(\\d+).*", "$1");
        // The first two hits leave the zombie alive with no output; the third kills it and reports
        // one kill and 100 banked coins.
        assertTrue(console.run("hit #" + zombie).isEmpty());
        console.run("hit #" + zombie);
        assertTrue(console.run("hit #" + zombie).contains("Proof of Value: 1 kill(s) • 100 Coins banked"));
        // 1220 ticks take the run past its deadline, which pays the banked 100 coins.
        console.tick(1220);
        assertTrue(console.drain().contains("== SCENARIO CLEARED — Main Scenario #1 — Prove Your Value =="));
        assertEquals(100L, CoinManager.balance(console.player));
        console.player.closeContainer();
        // Another 60 ticks pass without a new offer, which shows the scenario is offered only
        // once.
        console.tick(60);
        assertFalse(console.drain().contains("PROVE YOUR VALUE =="));
    }

    @Test
    void withoutAKillThePlayerDiesAndCancellingEndsTheRunWithoutReward() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        // Idle joins and does nothing, so at the deadline only Idle dies and respawns; Player
        // cancelled earlier and is spared.
        console.join("Idle", 0);
        console.tick(22);
        assertTrue(console.run("click 6").contains("Main Scenario #1 was cancelled. No reward was granted."));
        assertFalse(ProofOfValueManager.isActive(console.player));
        console.tick(1220);
        String out = console.drain();
        assertTrue(out.contains("Idle respawned") && !out.contains("Player respawned"));
        assertEquals(0L, CoinManager.balance(console.player));
    }
}
