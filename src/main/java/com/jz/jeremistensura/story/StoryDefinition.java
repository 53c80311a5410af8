/*
 * An ordinary Story's id, grade and category set, as StoryRegistry builds them.
 */
package com.jz.jeremistensura.story;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record StoryDefinition(ResourceLocation id, StoryGrade grade, Set<StoryCategory> categories) {
}
