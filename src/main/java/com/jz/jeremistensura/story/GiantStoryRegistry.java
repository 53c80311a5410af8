package com.jz.jeremistensura.story;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class GiantStoryRegistry {
    private GiantStoryRegistry() {
    }

    public static Optional<GiantStoryDefinition> get(ResourceLocation id) { return Optional.empty(); } // pending
}
