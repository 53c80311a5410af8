package com.jz.jeremistensura.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.UnannouncedGuiGate;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.scenario.RegionalScenarioManager;
import com.jz.jeremistensura.scenario.ScenarioCancellationManager;
import com.jz.jeremistensura.scenario.SoulInventoryManager;
import com.jz.jeremistensura.skill.AwakeningManager;
import com.jz.jeremistensura.skill.InsideBarrierManager;
import com.jz.jeremistensura.starstream.NpcDokkaebiEntity;
import com.jz.jeremistensura.starstream.StarStreamWorldData;
import console.Console;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import org.junit.jupiter.api.Test;

class JeremisTensuraEventsTest {
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh console.
     */
    private final Console console = Console.start(Path.of("target/test-run"), 4);

    /**
     * Returns the first capture group; a miss fails the test and shows the whole text.
     */
    private static String match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), text);
        return m.group(1);
    }

    @Test
    void serverTickOffersAndRunsMainScenarioOne() {
        // Twenty ticks are enough for Main Scenario #1 to be offered and start its 60-second
        // countdown.
        console.tick(20);
        assertTrue(console.drain().contains("[action bar] MAIN SCENARIO #1 • 60s • 0 kill(s)"));
    }

    @Test
    void playerTickOpensQueuedPopupsAndLogoutForgetsThem() {
        List<String> opened = new ArrayList<>();
        // Queued popups only open once the client GUI is marked free.
        UnannouncedGuiGate.setClientGuiFree(console.player, true);
        ScenarioTensuraMenus.queueOpen(console.player, p -> opened.add("card"));
        // The queued card opens within three ticks.
        console.tick(3);
        assertEquals(List.of("card"), opened);
        // Queued but never opened: removing the player must drop it, so nothing stays pending.
        ScenarioTensuraMenus.queueOpen(console.player, p -> opened.add("late"));
        console.server.getPlayerList().remove(console.player);
        assertFalse(UnannouncedGuiGate.isPending(console.player));
    }

    @Test
    void aMobThatKillsACombatRecordHolderIsRecordedAndTheRecordOutlivesRespawn() {
        console.run("learn jeremis_tensura:stigma_combat_record");
        String zombie = match(console.run("spawn minecraft:zombie"), "#(\\d+)");
        // 1000 damage kills the player. The killing mob is recorded, and the player respawns in
        // the same run.
        String out = console.run("struck #" + zombie + " 1000");
        assertTrue(out.contains("Zombie was added to the Combat Record."), out);
        assertTrue(out.contains("Player respawned"), out);
        // The record sits in persistent data and is still there after respawn.
        assertTrue(console.player.getPersistentData().getCompound("JeremisCombatRecords").contains("minecraft_zombie"));
    }

    @Test
    void storedBeastsOutliveRespawn() {
        console.run("learn jeremis_tensura:beast_tamer");
        console.run("look #" + match(console.run("spawn minecraft:cow"), "#(\\d+)"));
        console.run("skill jeremis_tensura:beast_tamer press 0");
        // The looked-at cow is stored as the first of six slots.
        assertTrue(console.run("skill jeremis_tensura:beast_tamer press 2").contains("Beast stored. 1/6"));
        String zombie = match(console.run("spawn minecraft:zombie"), "#(\\d+)");
        assertTrue(console.run("struck #" + zombie + " 1000").contains("Player respawned"));
        // After a death, the same press releases the stored beast, so the list survived respawn.
        assertTrue(console.run("skill jeremis_tensura:beast_tamer press 2").contains("Released the newest stored beast."));
    }

    @Test
    void aSoulInventoryKeepsTheInventoryOfADeathInAScenario() {
        // Starts Main Scenario #1 so the death happens inside a scenario.
        console.tick(20);
        console.run("/give Player jeremis_tensura:soul_inventory");
        SoulInventoryManager.onConfirmedDeath(console.player);
        // After a confirmed death with a Soul Inventory, the drop event is cancelled and nothing
        // is dropped.
        assertTrue(NeoForge.EVENT_BUS.post(new LivingDropsEvent(console.player, console.player.damageSources().genericKill(), new ArrayList<>())).isCanceled());
        String zombie = match(console.run("spawn minecraft:zombie"), "#(\\d+)");
        assertTrue(console.run("struck #" + zombie + " 1000").contains("Player respawned"));
        assertTrue(SoulInventoryManager.hasSoulInventory(console.player));
    }

    @Test
    void chatDoesNotCrossAnInsideBarrier() {
        ServerPlayer outside = console.join("Outside", 0);
        outside.setPos(100, 64, 100);
        // A radius-8 barrier around Player; Outside stands far beyond it.
        InsideBarrierManager.raise(console.player.getUUID(), console.player.level(), console.player.position(), 8);
        String out = console.run("say hello");
        // Only the speaker hears chat from inside the barrier.
        assertEquals("(Player) <Player> hello\n", out);
        InsideBarrierManager.lower(console.player.getUUID());
        // Once lowered, the same chat reaches Outside.
        assertTrue(console.run("say again").contains("(Outside) <Player> again"));
    }

    @Test
    void fireLitOnTheAltarSummonsADokkaebi() {
        console.run("place tensura:high_magisteel_block 5 64 5");
        // The altar is a high magisteel block on a 3x3 gold base, with four torches on its sides.
        for (int x = 4; x <= 6; x++) for (int z = 4; z <= 6; z++) console.run("place minecraft:gold_block " + x + " 63 " + z);
        for (String side : new String[] {"4 64 5", "6 64 5", "5 64 4", "5 64 6"}) console.run("place minecraft:torch " + side);
        // Lighting fire on top is the trigger.
        String out = console.run("place minecraft:fire 5 65 5");
        assertTrue(out.contains("has answered your call"), out);
        // The summon turns the centre gold block into a redstone block.
        assertEquals(Blocks.REDSTONE_BLOCK, console.player.level().getBlockState(new BlockPos(5, 63, 5)).getBlock());
    }

    @Test
    void damageMarksTheScenarioCancelCooldown() {
        assertTrue(ScenarioCancellationManager.canCancel(console.player));
        String zombie = match(console.run("spawn minecraft:zombie"), "#(\\d+)");
        // Even 1 damage starts the cancel cooldown.
        console.run("struck #" + zombie + " 1");
        assertFalse(ScenarioCancellationManager.canCancel(console.player));
    }

    @Test
    void dokkaebisAreTrackedOnJoinSnapshotOnUnloadAndStaleCopiesRejected() {
        NpcDokkaebiEntity dokkaebi = ModEntities.NPC_DOKKAEBI.get().create(console.player.level());
        dokkaebi.initializeName("Bihyung");
        assertTrue(console.player.level().addFreshEntity(dokkaebi));
        StarStreamWorldData data = StarStreamWorldData.get(console.server);
        // A live Dokkaebi holds its name, so another id cannot reserve it.
        assertFalse(data.reserveDokkaebiName("Bihyung", UUID.randomUUID()));
        dokkaebi.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // Unloading to a chunk keeps the Dokkaebi on record as dormant.
        assertTrue(data.dormantDokkaebiIds().contains(dokkaebi.getUUID()));
        NpcDokkaebiEntity stale = ModEntities.NPC_DOKKAEBI.get().create(console.player.level());
        // Advancing the recall generation for an id makes a copy carrying that id stale, so
        // joining it to the world fails.
        data.advanceDokkaebiRecallGeneration(stale.getUUID());
        assertFalse(console.player.level().addFreshEntity(stale));
    }

    @Test
    void spiritualHurtOnADokkaebiNeedsAQualifiedAttacker() {
        NpcDokkaebiEntity dokkaebi = ModEntities.NPC_DOKKAEBI.get().create(console.player.level());
        EventResult result = TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker().hurt(dokkaebi, console.player, 10F, 0F,
                Changeable.of(10F), Changeable.of(console.player.damageSources().genericKill()));
        // A plain player does not qualify to deal spiritual damage to a Dokkaebi, so the event is
        // refused.
        assertTrue(result.isFalse());
    }

    @Test
    void aMenuOpenedDuringAwakenIsClosedAndItsModeSkipped() {
        console.run("learn jeremis_tensura:awakening");
        console.run("learn jeremis_tensura:returner");
        console.run("ep 1000000");
        console.tick(5);
        // Makes sure the player starts with the inventory menu before the awaken.
        console.player.closeContainer();
        CompoundTag row = new CompoundTag();
        row.putString("Id", "jeremis_tensura:returner");
        // The row's Mode 1 is the interactive mode that gets skipped.
        row.putInt("Mode", 1);
        ListTag rows = new ListTag();
        rows.add(row);
        CompoundTag design = new CompoundTag();
        design.put("Skills", rows);
        AwakeningManager.instance(console.player).getOrCreateTag().put("AwakeningDesign", design);
        String out = console.run("skill jeremis_tensura:awakening press 0");
        assertTrue(out.contains("Skipped interactive mode: skill.jeremis_tensura.returner"), out);
        // A menu opened during the awaken is closed again, leaving the inventory menu.
        assertEquals(console.player.inventoryMenu, console.player.containerMenu);
    }

    @Test
    void serverStoppingDiscardsRegionalScenarios() {
        String out = console.run("/jeremistensura admin regional f");
        UUID id = UUID.fromString(match(out, "Created regional scenario ([0-9a-f-]+)"));
        assertTrue(RegionalScenarioManager.isActiveScenario(console.server, id));
        // Stopping the server discards active regional scenarios.
        console.stop();
        assertFalse(RegionalScenarioManager.isActiveScenario(console.server, id));
    }
}
