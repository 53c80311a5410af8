package com.jz.jeremistensura.config;

import java.util.Map;

/** jeremistensura/player_race.toml: read and created; it holds no value yet. */
public final class PlayerRaceConfig {
    private PlayerRaceConfig() {}

    public static void load() {
        ConfigFiles.load("player_race", "", Map.of());
    }
}
