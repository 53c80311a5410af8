/*
 * Writes one value of every kind StarStreamWorldData keeps (first completion claims, reserved
 * dokkaebi names, dormant snapshots, recall generations, ritual cooldown, viewer assignments,
 * presence frequency and channel feeds), forces a save and reload, and reads each one back.
 * One-shot claims are checked by expecting the second attempt to fail after the reload.
 */
package com.jz.jeremistensura.starstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class StarStreamWorldDataTest {
    @Test
    void channelsNamesAndDokkaebiStateSurviveARestart() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        StarStreamWorldData data = StarStreamWorldData.get(console.server);
        UUID owner = UUID.randomUUID(), dokkaebi = UUID.randomUUID(), run = UUID.randomUUID();
        // The first claim and the first reservation both succeed on fresh data.
        assertTrue(data.claimFirstCompletion(run));
        assertTrue(data.reserveDokkaebiName("Bihyung", dokkaebi));
        CompoundTag snapshot = new CompoundTag();
        snapshot.putString("id", "jeremis_tensura:npc_dokkaebi");
        data.storeDormantDokkaebi(dokkaebi, snapshot);
        data.advanceDokkaebiRecallGeneration(dokkaebi);
        data.setDokkaebiRitualCooldownUntil(1234L);
        data.assign("Viewer", owner);
        data.recordViewerPresence(owner, "Viewer");
        data.addFeed(owner, "hello");
        // Saves the world's saved data and reloads it, so the next get reads the stored form.
        console.server.overworld().getDataStorage().saveAndReload();
        StarStreamWorldData reloaded = StarStreamWorldData.get(console.server);
        assertFalse(reloaded.claimFirstCompletion(run));
        // The name stays reserved after the reload, so a different dokkaebi UUID is refused.
        assertFalse(reloaded.reserveDokkaebiName("Bihyung", UUID.randomUUID()));
        assertEquals(snapshot, reloaded.dormantDokkaebi(dokkaebi));
        // A single advance raises the recall generation from 0 to 1.
        assertEquals(1, reloaded.dokkaebiRecallGeneration(dokkaebi));
        assertEquals(1234L, reloaded.dokkaebiRitualCooldownUntil());
        assertEquals(owner, reloaded.assignment("Viewer"));
        // One recorded presence reads back as a frequency of 1.
        assertEquals(1, reloaded.frequency(owner, "Viewer"));
        assertEquals(List.of("hello"), reloaded.feed(owner));
    }
}
