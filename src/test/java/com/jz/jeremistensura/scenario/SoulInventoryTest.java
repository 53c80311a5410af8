/*
 * Checks that a soul_inventory item keeps a player's items through death in three cases. The first
 * compares a player holding one with a bare player on a fresh console. The second is a death in
 * the Subway scenario. The third is a death that fails a personal scenario. Each case checks the
 * result by counting occupied inventory slots after respawn.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SoulInventoryTest {
    /**
     * Counts occupied slots, not items, so one soul inventory plus one sword gives 2 whatever the
     * stack sizes.
     */
    private static int items(ServerPlayer player) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) if (!player.getInventory().getItem(slot).isEmpty()) count++;
        return count;
    }

    @Test
    void aPlayerInAScenarioHoldingASoulInventoryKeepsTheInventoryThroughDeath() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.join("Bare", 4);
        console.tick(22);
        console.run("/give Player jeremis_tensura:soul_inventory");
        console.run("/give Player minecraft:diamond_sword");
        console.run("/give Bare minecraft:diamond_sword");
        // Both players have a sword, only Player has the soul inventory, and both die before the
        // same tick.
        console.server.getPlayerList().getPlayerByName("Bare").kill();
        console.player.kill();
        String out = console.run("tick");
        assertTrue(out.contains("Player respawned") && out.contains("Bare respawned"));
        // Player still has both occupied slots, while Bare has none.
        assertEquals(2, items(console.player));
        assertEquals(0, items(console.server.getPlayerList().getPlayerByName("Bare")));
    }

    @Test
    void aSoulInventoryKeepsTheItemsOfADeathInTheSubway() {
        Console console = WorldScenarioTest.start();
        // Saving a green-zone tag with State 2 and ticking 20 makes the player an active Subway
        // participant, which the next assertion confirms.
        CompoundTag greenZone = new CompoundTag();
        greenZone.putInt("State", 2);
        ProofOfValueManager.save(console.player, "JeremisGreenZone", greenZone);
        console.tick(20);
        assertTrue(SubwayScenarioManager.isActiveParticipant(console.player));
        console.run("/give Player jeremis_tensura:soul_inventory");
        console.run("/give Player minecraft:diamond_sword");
        console.player.kill();
        assertTrue(console.run("tick").contains("You died in the Subway scenario"));
        assertEquals(2, items(console.player));
    }

    @Test
    void aSoulInventoryKeepsTheItemsOfADeathThatFailsAPersonalScenario() {
        SponsoredPlayers players = new SponsoredPlayers();
        ScenarioDrafts.get(players.sponsor, players.bob.getUUID()).target = "minecraft:zombie";
        Scenario scenario = ScenarioDrafts.build(players.sponsor, players.bob);
        ScenarioManager.offer(players.sponsor, players.bob, scenario);
        ScenarioManager.accept(players.bob, scenario.shortId());
        players.console.run("/give Bob jeremis_tensura:soul_inventory");
        players.console.run("/give Bob minecraft:diamond_sword");
        // This death fails the scenario one tick later, which is checked below.
        players.bob.kill();
        players.console.tick(1);
        // Even though the scenario failed, the respawned Bob, looked up by name, still holds both
        // items.
        assertEquals(Scenario.Status.FAILED, scenario.status);
        assertEquals(2, items(players.console.server.getPlayerList().getPlayerByName("Bob")));
    }
}
