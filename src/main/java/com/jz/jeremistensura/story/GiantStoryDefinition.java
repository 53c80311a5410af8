/*
 * Describes a Giant Story by id, categories and an origin grade limited to two values, each mapped
 * to the StoryGrade of the same name.
 */
package com.jz.jeremistensura.story;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record GiantStoryDefinition(ResourceLocation id, OriginGrade originGrade, Set<StoryCategory> categories) {
    public enum OriginGrade {
        LEGENDARY(StoryGrade.LEGENDARY),
        MYTHICAL(StoryGrade.MYTHICAL);

        private final StoryGrade storyGrade;

        OriginGrade(StoryGrade storyGrade) {
            this.storyGrade = storyGrade;
        }

        public StoryGrade storyGrade() {
            return storyGrade;
        }
    }
}
