package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.nebula.CoinManager;
import console.Console;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class MainScenariosTest {
    private static void markCleared(ServerPlayer player, String scenario) {
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        persisted.put(scenario, new CompoundTag());
        persisted.getCompound(scenario).putInt("State", 2);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    private static ServerPlayer named(Console console, String name) {
        return console.server.getPlayerList().getPlayerByName(name);
    }

    @Test
    void greenZoneFollowsMainScenarioOneAndIsShownCancelledOrClearedFromTheScenarioCentre() {
        Console console = WorldScenarioTest.start();
        console.join("Other", 0);
        markCleared(console.player, "JeremisProofOfValue");
        markCleared(named(console, "Other"), "JeremisProofOfValue");
        console.tick(20);
        assertTrue(console.drain().contains("[Main Scenario #3 — Green Zone] Reach the Green Zone at "));
        ScenarioTensuraMenus.handle(console.player, "green_zone_view");
        assertTrue(console.drain().contains("  [6] CANCEL SCENARIO"));
        assertTrue(console.run("click 6").contains("Main Scenario #3 was cancelled. No reward was granted."));
        assertFalse(GreenZoneScenarioManager.isActiveParticipant(console.player));

        ServerPlayer other = named(console, "Other");
        BlockPos zone = BlockPos.of(other.getPersistentData().getCompound("PlayerPersisted").getCompound("JeremisGreenZone").getLong("Zone"));
        other.teleportTo(zone.getX() + 0.5D, zone.getY(), zone.getZ() + 0.5D);
        console.tick(3600);
        assertTrue(named(console, "Other").getPersistentData().getBoolean("JeremisMainScenario3Complete"));
        assertEquals(1000L, CoinManager.balance(named(console, "Other")));
        assertFalse(console.player.getPersistentData().getBoolean("JeremisMainScenario3Complete"));
    }

    @Test
    void theSubwayElectsARepresentativeIsShownCancelledStoppedByAnAdminAndLostWithItsRepresentative() {
        Console console = WorldScenarioTest.start();
        console.join("Other", 0);
        markCleared(console.player, "JeremisGreenZone");
        markCleared(named(console, "Other"), "JeremisGreenZone");
        console.tick(23);
        assertTrue(console.drain().contains("  [8] VOTE: Player - 0 vote(s)\n  [9] VOTE: Other - 0 vote(s)"));
        assertTrue(console.run("click 9").contains("  [9] VOTE: Other - 1 vote(s)"));
        named(console, "Other").kill();
        console.tick(20);
        assertFalse(SubwayScenarioManager.isActiveParticipant(named(console, "Other")));
        assertTrue(console.run("/jeremistensura admin StopSubway").contains("The Subway scenario was stopped by an administrator."));
        assertFalse(SubwayScenarioManager.isActiveParticipant(console.player));
        console.player.closeContainer();
        console.tick(12020);
        assertTrue(SubwayScenarioManager.isActiveParticipant(named(console, "Other")));
        ScenarioTensuraMenus.handle(console.player, "subway_scenario_view");
        assertTrue(console.run("click 10").contains("You left the Subway scenario. No reward was granted."));
        console.tick(1200);
        assertTrue(console.drain().contains("Other carries the flag."));
        named(console, "Other").kill();
        assertTrue(console.run("tick").contains("The representative fell and the flag was lost."));
        assertEquals("idle", SubwayScenarioData.get(console.server).phase());
    }

    @Test
    void aHeldFlagClearsTheSubwayAndRevealsTheTheatreDungeonWhichCanBeCancelled() {
        Console console = WorldScenarioTest.start();
        markCleared(console.player, "JeremisGreenZone");
        console.run("/give Player minecraft:diamond_sword");
        console.tick(1240);
        assertTrue(console.drain().contains("Player carries the flag."));
        for (NpcIncarnationEntity rival : console.player.level().getEntitiesOfClass(NpcIncarnationEntity.class, new AABB(console.player.blockPosition()).inflate(40))) {
            WorldScenarioTest.kill(console, rival.getId());
        }
        console.player.closeContainer();
        console.tick(6000);
        String cleared = console.drain();
        assertTrue(cleared.contains("The flag held. The Subway scenario is cleared."), cleared);
        assertTrue(cleared.contains("[Hidden Scenario — Theatre Dungeon] The curtain rises."), cleared);
        assertEquals(2000L, CoinManager.balance(console.player));
        NpcIncarnationEntity master = console.player.level().getEntitiesOfClass(NpcIncarnationEntity.class, new AABB(console.player.blockPosition()).inflate(20)).get(0);
        assertEquals("theatre_master", master.skinName());
        ScenarioTensuraMenus.handle(console.player, "theatre_scenario_view");
        assertTrue(console.drain().contains("  [6] CANCEL SCENARIO"));
        assertTrue(console.run("click 6").contains("The Theatre Master left the stage."));
        assertTrue(master.isRemoved());
    }
}
