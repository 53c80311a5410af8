/*
 * Checks how NPC incarnations pick targets under the bounty and escort tags in their persistent
 * data, and how their binding to a scenario ends. A static helper spawns each NPC at grade C
 * beside the player, optionally tagged as escorting a host. The first test hits or tags five NPCs
 * and reads their targets after some ticks. The second binds NPCs to scenarios and checks who is
 * removed and who is only unbound.
 */
package com.jz.jeremistensura.incarnation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.scenario.WorldScenarioManager.Grade;
import com.jz.jeremistensura.starstream.BountyScenarioManager;
import console.Console;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class NpcIncarnationTest {
    private static NpcIncarnationEntity spawn(Console console, UUID host, NpcIncarnationData.ScenarioScope scope, UUID scenario) {
        // Spawns three blocks east of the player, so every NPC in a test starts close enough to
        // reach the player.
        NpcIncarnationEntity npc = NpcIncarnationManager.spawn(console.server.overworld(), console.player.blockPosition().offset(3, 0, 0), Grade.C, scope, scenario);
        // Only a non-null host marks the NPC as an escort of that host; a null host leaves it
        // free.
        if (host != null) npc.getPersistentData().putUUID(BountyScenarioManager.TAG_ESCORT, host);
        return npc;
    }

    @Test
    void targetingHonoursTheBountyAndEscortTags() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        UUID host = UUID.randomUUID();
        // Four NPCs escort the same random host and one is free; each escort then gets one extra
        // tag or event that decides how it targets.
        NpcIncarnationEntity passive = spawn(console, host, null, null), attacker = spawn(console, host, null, null);
        NpcIncarnationEntity temporary = spawn(console, host, null, null), escort = spawn(console, host, null, null), free = spawn(console, null, null, null);
        passive.getPersistentData().putBoolean(BountyScenarioManager.TAG_PASSIVE, true);
        attacker.getPersistentData().putUUID(BountyScenarioManager.TAG_TARGET, console.player.getUUID());
        temporary.getPersistentData().putBoolean(BountyScenarioManager.TEMPORARY_ESCORT, true);
        // The player hits the passive, temporary-escort and free NPCs; the plain escort is instead
        // hurt by the attacker NPC.
        for (NpcIncarnationEntity npc : new NpcIncarnationEntity[] {passive, temporary, free}) console.run("hit #" + npc.getId());
        escort.setLastHurtByMob(attacker);
        console.tick(10);
        // Passive and temporary escorts ignore being hit, the attacker targets the player named in
        // its tag, and the escort ignores harm from the attacker. Only the untagged NPC strikes
        // back at the player.
        assertNull(passive.getTarget());
        assertEquals(console.player, attacker.getTarget());
        assertNull(temporary.getTarget());
        assertNull(escort.getTarget());
        assertEquals(console.player, free.getTarget());
        // Five more ticks give the NPCs targeting the player time to land a hit, lowering the
        // player's health below its maximum.
        console.tick(5);
        assertTrue(console.player.getHealth() < console.player.getMaxHealth());
    }

    @Test
    void scenarioBindingsEndWithTheirScenario() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        // Neither id belongs to a running scenario; gone is used for regional bindings and run for
        // the world binding.
        UUID gone = UUID.randomUUID(), run = UUID.randomUUID();
        NpcIncarnationEntity spawned = spawn(console, null, NpcIncarnationData.ScenarioScope.REGIONAL, gone), joined = spawn(console, null, null, null);
        NpcIncarnationEntity escort = spawn(console, UUID.randomUUID(), null, null), survivor = spawn(console, null, NpcIncarnationData.ScenarioScope.WORLD, run);
        joined.bindToScenario(Grade.B, NpcIncarnationData.ScenarioScope.REGIONAL, gone);
        escort.bindToScenario(Grade.B, NpcIncarnationData.ScenarioScope.REGIONAL, gone);
        // An NPC carrying an escort host refuses to bind, so its scenario id stays empty.
        assertTrue(escort.scenarioId().isEmpty());
        console.tick(100);
        // After 100 ticks, an NPC spawned for a scenario that is not running is removed, while one
        // that joined later is only unbound and stays alive.
        assertTrue(spawned.isRemoved());
        assertTrue(joined.isAlive() && joined.scenarioId().isEmpty());
        // Cleaning up the run scenario unbinds the world-scope NPC but leaves it alive.
        NpcIncarnationManager.cleanupScenario(console.server, run, true);
        assertTrue(survivor.isAlive() && survivor.scenarioId().isEmpty());
        // Historical grade scenarios take no NPC joiners.
        assertFalse(NpcIncarnationData.canJoinScenario(Grade.HISTORICAL));
    }
}
