/*
 * Holds a fixed, immutable map of the Giant Stories, keyed by id in the mod's namespace, and looks
 * them up by id.
 */
package com.jz.jeremistensura.story;

import com.jz.jeremistensura.JeremisTensura;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Giant Stories: an awakened one counts as a Story of its origin grade. */
public final class GiantStoryRegistry {
    /**
     * Each key must equal its definition's id. Map.of throws at class load if two keys are equal.
     */
    private static final Map<ResourceLocation, GiantStoryDefinition> GIANTS = Map.of(
            id("the_fallen_stars"), new GiantStoryDefinition(id("the_fallen_stars"), GiantStoryDefinition.OriginGrade.LEGENDARY, Set.of(StoryCategory.DESTRUCTION)),
            id("the_unwritten_ending"), new GiantStoryDefinition(id("the_unwritten_ending"), GiantStoryDefinition.OriginGrade.MYTHICAL, Set.of(StoryCategory.MIRACLE)));

    private GiantStoryRegistry() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, path);
    }

    public static Optional<GiantStoryDefinition> get(ResourceLocation id) {
        // An unknown id gives empty. Map.of rejects null keys, so get(null) throws instead of
        // returning empty.
        return Optional.ofNullable(GIANTS.get(id));
    }
}
