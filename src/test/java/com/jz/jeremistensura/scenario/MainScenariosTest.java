/*
 * Tests Main Scenario #3 (Green Zone), #4 (Subway) and the hidden Theatre Dungeon, which unlocks
 * when the Subway is cleared. The tests skip earlier scenarios by writing State 2 into a player's
 * compound under the persistent "PlayerPersisted" tag. They then tick the server so the managers
 * react. The Subway tests also force phase ends by rewriting SubwayScenarioData's times, and they
 * read results from drained console output, coin balances and NPC incarnations near the player.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class MainScenariosTest {
    /**
     * CompoundTag.getCompound returns a fresh, detached tag when the key is missing. So the
     * scenario tag is put into the outer compound first, and the outer one is put back into the
     * persistent data. The returned tag is then the stored instance, and edits to it stick.
     */
    private static CompoundTag state(ServerPlayer player, String scenario) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (!persisted.contains(scenario)) persisted.put(scenario, new CompoundTag());
        player.getPersistentData().put("PlayerPersisted", persisted);
        return persisted.getCompound(scenario);
    }

    private static ServerPlayer named(Console console, String name) {
        return console.server.getPlayerList().getPlayerByName(name);
    }

    /** The subway's current phase (or its cool-down) ends now. */
    private static void endSubwayPhase(Console console) {
        SubwayScenarioData data = SubwayScenarioData.get(console.server);
        // Setting both times to now ends whichever is running, the phase or the cool-down. The 20
        // ticks let the manager notice and move on.
        data.phaseEndsAt = data.nextStartAt = console.server.overworld().getGameTime();
        console.tick(20);
    }

    @Test
    void greenZoneFollowsMainScenarioOneAndIsShownCancelledOrClearedFromTheScenarioCentre() {
        Console console = WorldScenarioTest.start();
        console.join("Other", 0);
        // State 2 on the previous scenario is the value these tests use to let the next one be
        // offered, here for both players.
        state(console.player, "JeremisProofOfValue").putInt("State", 2);
        state(named(console, "Other"), "JeremisProofOfValue").putInt("State", 2);
        console.tick(20);
        assertTrue(console.drain().contains("[Main Scenario #3 — Green Zone] Reach the Green Zone at "));
        assertTrue(WorldScenarioTest.openFromScenarioCentre(console, "Main Scenario #3 — Green Zone").contains("  [6] CANCEL SCENARIO"));
        // Only Player cancels, so Other's run goes on and is cleared below.
        assertTrue(console.run("click 6").contains("Main Scenario #3 was cancelled. No reward was granted."));

        CompoundTag other = state(named(console, "Other"), "JeremisGreenZone");
        // The zone is stored as a packed BlockPos long. Other is moved to the block's centre, and
        // the deadline is set to now so the check runs in the next ticks.
        BlockPos zone = BlockPos.of(other.getLong("Zone"));
        named(console, "Other").teleportTo(zone.getX() + 0.5D, zone.getY(), zone.getZ() + 0.5D);
        other.putLong("Deadline", console.server.overworld().getGameTime());
        console.tick(20);
        assertTrue(named(console, "Other").getPersistentData().getBoolean("JeremisMainScenario3Complete"));
        // Clearing pays the 1,000 coin reward shown in the catalogue.
        assertEquals(1000L, CoinManager.balance(named(console, "Other")));
    }

    @Test
    void theGreenZoneIsNotClearedAtItsCoordinatesInAnotherDimension() {
        Console console = WorldScenarioTest.start();
        state(console.player, "JeremisProofOfValue").putInt("State", 2);
        console.tick(20);
        CompoundTag data = state(console.player, "JeremisGreenZone");
        BlockPos zone = BlockPos.of(data.getLong("Zone"));
        // The same coordinates in the Nether must not count, because the zone is tied to its
        // dimension. The reminder in the output names minecraft:overworld.
        console.player.teleportTo(console.server.getLevel(Level.NETHER), zone.getX() + 0.5D, zone.getY(), zone.getZ() + 0.5D, Set.of(), 0.0F, 0.0F);
        data.putLong("Deadline", console.server.overworld().getGameTime());
        console.tick(20);
        assertFalse(GreenZoneScenarioManager.cleared(named(console, "Player")));
        assertTrue(console.drain().contains("• Green Zone in minecraft:overworld"));
    }

    @Test
    void theSubwayElectsARepresentativeIsShownCancelledStoppedByAnAdminAndLostWithItsRepresentative() {
        Console console = WorldScenarioTest.start();
        console.join("Other", 0);
        state(console.player, "JeremisGreenZone").putInt("State", 2);
        state(named(console, "Other"), "JeremisGreenZone").putInt("State", 2);
        // After 23 ticks the vote menu lists one VOTE entry per candidate, at slots 8 and 9.
        console.tick(23);
        assertTrue(console.drain().contains("  [8] VOTE: Player - 0 vote(s)\n  [9] VOTE: Other - 0 vote(s)"));
        assertTrue(console.run("click 9").contains("  [9] VOTE: Other - 1 vote(s)"));
        // A dead participant no longer counts as active; the admin stop then ends the run.
        named(console, "Other").kill();
        console.tick(20);
        assertFalse(SubwayScenarioManager.isActiveParticipant(named(console, "Other")));
        assertTrue(console.run("/jeremistensura admin StopSubway").contains("The Subway scenario was stopped by an administrator."));

        console.player.closeContainer();
        // Ending the cool-down after the admin stop starts a fresh run, so Other is active again.
        endSubwayPhase(console);
        assertTrue(SubwayScenarioManager.isActiveParticipant(named(console, "Other")));
        WorldScenarioTest.openFromScenarioCentre(console, "Main Scenario #4 — Subway");
        assertTrue(console.run("click 10").contains("You left the Subway scenario. No reward was granted."));
        endSubwayPhase(console);
        // Other never voted in the new run, so the draining output shows the 500 coin penalty.
        assertTrue(console.drain().contains("(Other) [Sub Scenario — Elect a Representative] You did not vote: -500 Coins."));
        named(console, "Other").kill();
        // Killing Other ends the run on the next tick with the flag lost and leaves the phase
        // "idle".
        assertTrue(console.run("tick").contains("The representative fell and the flag was lost."));
        assertEquals("idle", SubwayScenarioData.get(console.server).phase());
    }

    @Test
    void aHeldFlagClearsTheSubwayAndRevealsTheTheatreDungeonWhichCanBeCancelled() {
        Console console = WorldScenarioTest.start();
        state(console.player, "JeremisGreenZone").putInt("State", 2);
        // The sword is used to kill the rival NPC incarnations below.
        console.run("/give Player minecraft:diamond_sword");
        console.tick(23);
        console.run("click 8");
        endSubwayPhase(console);
        // The election phase pays 500 coins; holding the flag raises the balance to 2,500 below.
        assertEquals(500L, CoinManager.balance(console.player));
        // Every NPC incarnation within 40 blocks is killed, so none is left to take the flag.
        for (NpcIncarnationEntity rival : console.player.level().getEntitiesOfClass(NpcIncarnationEntity.class, new AABB(console.player.blockPosition()).inflate(40))) {
            WorldScenarioTest.kill(console, rival.getId());
        }
        console.player.closeContainer();
        endSubwayPhase(console);
        String cleared = console.drain();
        assertTrue(cleared.contains("The flag held. The Subway scenario is cleared."));
        assertTrue(cleared.contains("[Hidden Scenario — Theatre Dungeon] The curtain rises."));
        assertEquals(2500L, CoinManager.balance(console.player));
        // The Theatre Master is the first NPC incarnation within 20 blocks, found by its
        // "theatre_master" skin.
        NpcIncarnationEntity master = console.player.level().getEntitiesOfClass(NpcIncarnationEntity.class, new AABB(console.player.blockPosition()).inflate(20)).get(0);
        assertEquals("theatre_master", master.skinName());
        console.tick(3);
        console.player.closeContainer();
        assertTrue(WorldScenarioTest.openFromScenarioCentre(console, "Hidden Scenario — Theatre Dungeon").contains("  [6] CANCEL SCENARIO"));
        assertTrue(console.run("click 6").contains("The Theatre Master left the stage."));
        assertTrue(master.isRemoved());
    }

    @Test
    void killingTheTheatreMasterClearsItsRunWhileAnotherPlayerIsInTheTheatre() {
        Console console = WorldScenarioTest.start();
        ServerPlayer other = console.join("Other", 0);
        // Both players are marked as having cleared the Subway directly, so each gets its own
        // theatre run with its own master.
        SubwayScenarioData.get(console.server).cleared.addAll(List.of(console.player.getUUID(), other.getUUID()));
        console.tick(20);
        UUID run = state(console.player, "JeremisTheatreDungeon").getUUID("Run");
        // The master is picked by the scenario id that matches Player's stored Run, because
        // Other's master may stand nearby as well.
        NpcIncarnationEntity master = console.player.level().getEntitiesOfClass(NpcIncarnationEntity.class, new AABB(console.player.blockPosition()).inflate(20))
                .stream().filter(npc -> npc.scenarioId().equals(Optional.of(run))).findFirst().orElseThrow();
        // At 1 health a single hit kills it. That ends only Player's run, and Other stays an
        // active participant.
        master.setHealth(1);
        String out = console.run("hit #" + master.getId());
        assertFalse(out.contains("Exception"), out);
        assertTrue(master.isRemoved());
        assertFalse(TheatreDungeonManager.isActiveParticipant(console.player));
        assertTrue(TheatreDungeonManager.isActiveParticipant(other));
    }
}
