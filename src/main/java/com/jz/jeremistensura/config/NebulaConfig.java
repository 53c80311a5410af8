/*
 * Supplies the coin base from nebula.toml: a configured number is clamped to zero or more, while a
 * missing, non-number or not-yet-loaded value gives 100, the same as the written default.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.Map;

/** jeremistensura/nebula.toml: the Coin base that scenario rewards are multiplied from. */
public final class NebulaConfig {
    private static CommentedConfig config;

    private NebulaConfig() {}

    public static void load() {
        config = ConfigFiles.load("nebula", " Coins a scenario pays = scenarioCoinBase x the weight of its grade.", Map.of("coins.scenarioCoinBase", 100));
    }

    public static int scenarioCoinBase() {
        return config != null && config.get("coins.scenarioCoinBase") instanceof Number n ? Math.max(0, n.intValue()) : 100;
    }
}
