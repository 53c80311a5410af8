/*
 * Tests the server-wide World Scenario. start returns a console with NPC dokkaebis off and the
 * opening Proof of Value offer cancelled. The tests then start a World Scenario in one of two
 * ways, through the interval gamerule or by calling WorldScenarioManager.start directly, and read
 * the players' menus and chat. One test covers accept, decline, leaving, and the close when nobody
 * accepted. The other runs a hunt, a boss and a survive round one after another on the same
 * console, so the coin balance builds up across them.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class WorldScenarioTest {
    /** A console without NPC dokkaebis whose player has left Main Scenario #1 and closed its card. */
    static Console start() {
        // The previous test's server never logged this player out, so its popup queue would still wait on that server's clock.
        ScenarioTensuraMenus.clearRuntimeTracking(UUID.nameUUIDFromBytes("Player".getBytes()));
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("/gamerule npcDokkaebisOn false");
        console.tick(25);
        ProofOfValueManager.cancelForPlayer(console.player);
        console.player.closeContainer();
        // Draining here means each test's first read covers only its own steps.
        console.drain();
        return console;
    }

    static int spawn(Console console, String type) {
        // Takes the entity id from the digits after the last '#' followed by digits in the spawn
        // output.
        return Integer.parseInt(console.run("spawn " + type).replaceAll("(?s).*#(\\d+).*", "$1"));
    }

    /**
     * Hits repeat until the entity no longer exists, whatever its health.
     */
    static void kill(Console console, int entityId) {
        while (console.player.level().getEntity(entityId) != null) console.run("hit #" + entityId);
    }

    /**
     * Opens the Scenario Centre, finds the bracketed index printed before the given row label, and
     * clicks it. The label goes into the regex unquoted, so it must contain no regex
     * metacharacters.
     */
    static String openFromScenarioCentre(Console console, String row) {
        String inbox = console.run("/jeremistensura scenario");
        return console.run("click " + inbox.replaceAll("(?s).*\\[(\\d+)] " + row + ".*", "$1"));
    }

    @Test
    void offeredThenAcceptedOrDeclinedShownAndCancelled() {
        Console console = start();
        console.join("Other", 0);
        // With a one-minute interval, 1240 ticks (62 seconds at 20 per second) gets past the first
        // offer, and index 7 of the popup is ACCEPT.
        console.run("/gamerule worldScenarioIntervalMinutes 1");
        console.tick(1240);
        assertTrue(console.drain().contains("  [7] ACCEPT\n  [8] DECLINE"));
        assertTrue(console.run("click 7").contains("You accepted the World Scenario"));
        // Other's decline goes straight to the popup handler with the world_decline action.
        ScenarioTensuraMenus.handlePopup(console.server.getPlayerList().getPlayerByName("Other"), "world_decline");
        assertTrue(console.drain().contains("(Other) You declined the World Scenario."));
        // From the centre, index 7 is the cancel entry, and leaving grants no reward.
        assertTrue(openFromScenarioCentre(console, "World Scenario").contains("  [7] CANCEL SCENARIO"));
        assertTrue(console.run("click 7").contains("You left the World Scenario. No reward was granted."));
        // After 1200 more ticks the scenario closes as unaccepted, because Player left and Other
        // declined.
        console.tick(1200);
        assertTrue(console.drain().contains("The World Scenario closed: nobody accepted it."));
    }

    @Test
    void huntsCountMonsterKillsBossesEndTheRunDeathEndsAPartAndTheDimensionRuleHolds() {
        Console console = start();
        // In the grade F hunt the cow kill does not count and the five zombie kills do. After the
        // waits below, the clear message appears and the balance is 500.
        WorldScenarioManager.start(console.server, WorldScenarioManager.Grade.F, WorldScenarioManager.Challenge.HUNT);
        assertEquals(1, WorldScenarioManager.accept(console.player));
        console.run("/give Player minecraft:diamond_sword");
        kill(console, spawn(console, "minecraft:cow"));
        for (int i = 0; i < 5; i++) kill(console, spawn(console, "minecraft:zombie"));
        console.tick(6020);
        console.player.closeContainer();
        console.tick(3);
        assertTrue(console.drain().contains("SCENARIO CLEARED — World Scenario — Hunt 5 hostile monsters"));
        assertEquals(500L, CoinManager.balance(console.player));

        // The grade C boss is an NpcIncarnationEntity within 20 blocks that targets the player.
        // Killing it takes the balance from 500 to 2500, a reward of 2000.
        WorldScenarioManager.start(console.server, WorldScenarioManager.Grade.C, WorldScenarioManager.Challenge.BOSS);
        WorldScenarioManager.accept(console.player);
        NpcIncarnationEntity boss = console.player.level().getEntitiesOfClass(NpcIncarnationEntity.class, new AABB(console.player.blockPosition()).inflate(20)).get(0);
        assertTrue(WorldScenarioManager.isScenarioBoss(boss));
        assertEquals(console.player, boss.getTarget());
        kill(console, boss.getId());
        console.tick(20);
        assertEquals(2500L, CoinManager.balance(console.player));

        // In the survive round, dying ends the player's part with no reward.
        WorldScenarioManager.start(console.server, WorldScenarioManager.Grade.F, WorldScenarioManager.Challenge.SURVIVE);
        WorldScenarioManager.accept(console.player);
        console.player.kill();
        assertTrue(console.run("tick").contains("You fell in the World Scenario. No reward will be granted."));
        // With worldScenarioDimension on, accepting from the Nether returns 0 and names the
        // Overworld.
        console.run("/gamerule worldScenarioDimension true");
        console.player.teleportTo(console.server.getLevel(Level.NETHER), 0, 64, 0, Set.of(), 0, 0);
        assertEquals(0, WorldScenarioManager.accept(console.player));
        assertTrue(console.drain().contains("This World Scenario takes place in the Overworld."));
    }
}
