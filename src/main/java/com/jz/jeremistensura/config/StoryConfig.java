/*
 * Reports whether the story archive is on; only an explicit boolean false under [stories] disables
 * it, and a missing value, a non-boolean or an unloaded config all read as enabled.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.List;
import java.util.Map;

/** jeremistensura/stories.toml: the story system's switch. */
public final class StoryConfig {
    private static CommentedConfig config;

    private StoryConfig() {}

    public static void load() {
        config = ConfigFiles.load("stories", " Set enabled = false to turn the story archive off.", Map.of("stories.enabled", true));
    }

    public static boolean storiesEnabled() {
        return config == null || !(config.get(List.of("stories", "enabled")) instanceof Boolean enabled) || enabled;
    }
}
