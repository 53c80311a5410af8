/*
 * Builds, once at class load, an insertion-ordered map of the ordinary Stories keyed by id in the
 * mod's namespace. It serves lookups by id and, through all, the values in registration order.
 * Only the static block fills the map, so the set of Stories is fixed once the class is loaded.
 */
package com.jz.jeremistensura.story;

import com.jz.jeremistensura.JeremisTensura;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The Stories a player can complete: one Legendary per category and two Mythical, ten in all, as cosmic awakening counts them. */
public final class StoryRegistry {
    private static final Map<ResourceLocation, StoryDefinition> STORIES = new LinkedHashMap<>();

    static {
        add("broken_oath", StoryGrade.LEGENDARY, StoryCategory.BETRAYAL);
        add("ruined_city", StoryGrade.LEGENDARY, StoryCategory.DESTRUCTION);
        add("devourer_of_the_deep", StoryGrade.LEGENDARY, StoryCategory.MONSTER);
        add("last_stand", StoryGrade.LEGENDARY, StoryCategory.SACRIFICE);
        add("banner_of_the_survivors", StoryGrade.LEGENDARY, StoryCategory.LEADERSHIP);
        add("voice_of_heaven", StoryGrade.LEGENDARY, StoryCategory.DIVINITY);
        add("dawn_after_ruin", StoryGrade.LEGENDARY, StoryCategory.MIRACLE);
        add("keeper_of_the_rules", StoryGrade.LEGENDARY, StoryCategory.LAW);
        add("demon_of_the_end", StoryGrade.MYTHICAL, StoryCategory.DESTRUCTION, StoryCategory.MONSTER);
        add("king_of_a_kingless_world", StoryGrade.MYTHICAL, StoryCategory.LEADERSHIP, StoryCategory.SACRIFICE);
    }

    private StoryRegistry() {
    }

    /**
     * Taking first separately makes at least one category required, and EnumSet.of accepts an
     * empty rest: add("ruined_city", LEGENDARY, DESTRUCTION) gives {DESTRUCTION}. A repeated path
     * replaces the earlier definition.
     */
    private static void add(String path, StoryGrade grade, StoryCategory first, StoryCategory... rest) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, path);
        STORIES.put(id, new StoryDefinition(id, grade, EnumSet.of(first, rest)));
    }

    public static Optional<StoryDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(STORIES.get(id));
    }

    public static Collection<StoryDefinition> all() {
        return STORIES.values();
    }
}
