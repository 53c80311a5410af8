package com.jz.jeremistensura.story;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerStoryData {
    public record FragmentRecord(ResourceLocation story, UUID originalOwner, StoryGrade grade, int count) {
    }

    private PlayerStoryData() {
    }

    public static PlayerStoryData get(ServerPlayer player) { return null; } // pending

    public Set<ResourceLocation> completedStories() { return Set.of(); } // pending

    public Set<ResourceLocation> awakenedGiantStories() { return Set.of(); } // pending

    public List<FragmentRecord> fragmentRecords() { return List.of(); } // pending

    public boolean removeStoryFragments(ResourceLocation story, UUID originalOwner, int count, boolean requireAll) { return false; } // pending

    public boolean hasCounter(String key) { return false; } // pending

    public double doubleCounter(String key) { return 0.0D; } // pending

    public void setDoubleCounter(String key, double value) { } // pending

    public void save() { } // pending
}
