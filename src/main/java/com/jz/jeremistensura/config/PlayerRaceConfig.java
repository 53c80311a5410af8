package com.jz.jeremistensura.config;

public final class PlayerRaceConfig {
    private PlayerRaceConfig() {}

    public static void load() { } // pending
}
