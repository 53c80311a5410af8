/*
 * Reads two Returner settings from returner.toml: starterPool defaults to false and startingSeals
 * to 7 when a key is absent. Both getters read the config stored by load() and have no separate
 * fallback for an unloaded config, so load() has to run first.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/** jeremistensura/returner.toml: whether Returner is a starter skill, and the seals a Returner begins with. */
public final class ReturnerConfig {
    private static CommentedConfig config;

    private ReturnerConfig() {}

    public static void load() {
        Map<String, Object> defaults = new LinkedHashMap<>();
        defaults.put("returner.starterPool", false);
        defaults.put("returner.startingSeals", 7);
        config = ConfigFiles.load("returner", " Returner: starterPool puts it in Tensura's starting skill pools; startingSeals is the number of seals on a new Returner.", defaults);
    }

    public static boolean starterPoolEnabled() { return config.getOrElse("returner.starterPool", false); }

    public static int startingSeals() { return config.getIntOrElse("returner.startingSeals", 7); }
}
