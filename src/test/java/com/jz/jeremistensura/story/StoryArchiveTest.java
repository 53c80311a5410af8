package com.jz.jeremistensura.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.gui.StoryArchiveMenus;
import console.Console;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class StoryArchiveTest {
    @Test
    void theArchiveShowsStoriesGiantStoriesAndFragmentsKeptAcrossARestart() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        ServerPlayer other = console.join("Other", 0);
        CompoundTag persisted = console.player.getPersistentData().getCompound("PlayerPersisted").copy();
        PlayerStoryData data = PlayerStoryData.get(console.player);
        assertTrue(data.complete(ResourceLocation.parse("jeremis_tensura:broken_oath")));
        assertTrue(data.complete(ResourceLocation.parse("jeremis_tensura:the_unwritten_ending")));
        assertFalse(data.complete(ResourceLocation.parse("jeremis_tensura:unknown")));
        assertTrue(data.addStoryFragments(ResourceLocation.parse("jeremis_tensura:last_stand"), other.getUUID(), 4));
        data.save();
        assertEquals(persisted, console.player.getPersistentData().getCompound("PlayerPersisted"));
        console.server.overworld().getDataStorage().saveAndReload();

        StoryArchiveMenus.open(console.player);
        String archive = console.run("");
        assertTrue(archive.contains("== Story Archive ==\n   1 / 10 Stories completed"), archive);
        assertTrue(archive.contains("Broken Oath - Completed · Legendary · Betrayal"), archive);
        assertTrue(archive.contains("Giant Story: The Unwritten Ending - Awakened · Mythical origin"), archive);
        assertTrue(archive.contains("Fragment: Last Stand - 4 held · from Other"), archive);
    }
}
