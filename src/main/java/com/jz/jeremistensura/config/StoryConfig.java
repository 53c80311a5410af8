package com.jz.jeremistensura.config;

public final class StoryConfig {
    private StoryConfig() {}

    public static void load() { } // pending

    public static boolean storiesEnabled() { return false; } // pending
}
