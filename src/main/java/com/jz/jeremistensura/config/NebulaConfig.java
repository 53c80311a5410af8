package com.jz.jeremistensura.config;

public final class NebulaConfig {
    private NebulaConfig() {}

    public static void load() { } // pending

    public static int scenarioCoinBase() { return 0; } // pending
}
