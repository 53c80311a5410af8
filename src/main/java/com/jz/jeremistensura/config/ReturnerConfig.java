package com.jz.jeremistensura.config;

public final class ReturnerConfig {
    private ReturnerConfig() {}

    public static void load() { } // pending

    public static boolean starterPoolEnabled() { return false; } // pending

    public static int startingSeals() { return 0; } // pending
}
