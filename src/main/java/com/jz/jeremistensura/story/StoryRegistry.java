package com.jz.jeremistensura.story;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class StoryRegistry {
    private StoryRegistry() {
    }

    public static Optional<StoryDefinition> get(ResourceLocation id) { return Optional.empty(); } // pending
}
