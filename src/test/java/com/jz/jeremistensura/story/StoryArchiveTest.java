/*
 * Completes a normal story and a giant story, gives fragments from a second player, reloads saved
 * data and checks how the /story archive lists each entry. It also checks that these story
 * commands leave the player's PlayerPersisted compound unchanged and that an unknown story id
 * changes nothing.
 */
package com.jz.jeremistensura.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class StoryArchiveTest {
    @Test
    void theArchiveShowsStoriesGiantStoriesAndFragmentsKeptAcrossARestart() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.join("Other", 0);
        // A copy of PlayerPersisted is taken before any story command so later changes can be
        // detected.
        CompoundTag persisted = console.player.getPersistentData().getCompound("PlayerPersisted").copy();
        console.run("/jeremistensura story complete Player jeremis_tensura:broken_oath");
        console.run("/jeremistensura story complete Player jeremis_tensura:the_unwritten_ending");
        assertTrue(console.run("/jeremistensura story complete Player jeremis_tensura:unknown").contains("Nothing changed"));
        console.run("/jeremistensura story fragments Player jeremis_tensura:last_stand Other 4");
        // Story completion and fragments do not write to PlayerPersisted.
        assertEquals(persisted, console.player.getPersistentData().getCompound("PlayerPersisted"));
        console.server.overworld().getDataStorage().saveAndReload();

        String archive = console.run("/story");
        // Only broken_oath counts towards the ten Stories; the giant story is listed on its own
        // line.
        assertTrue(archive.contains("== Story Archive ==\n   1 / 10 Stories completed"), archive);
        assertTrue(archive.contains("Broken Oath - Completed · Legendary · Betrayal"), archive);
        assertTrue(archive.contains("Giant Story: The Unwritten Ending - Awakened · Mythical origin"), archive);
        // Row 11 shows the four Last Stand fragments received from Other.
        assertTrue(archive.contains("[11] Fragment: Last Stand - 4 held · from Other"), archive);
        // Clicking row 12 of the archive opens the Jeremi's Tensura screen.
        assertTrue(console.run("click 12").contains("== Jeremi's Tensura =="));
    }
}
