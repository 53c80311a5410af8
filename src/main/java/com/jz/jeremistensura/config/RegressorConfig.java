/*
 * Reads regressor.archivedSkills, falling back to 3 when the key is absent; archivedSkills reads
 * the config that load() stores, so load() has to run before it.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.Map;

/** jeremistensura/regressor.toml: how many skills the Regressor's initial archive carries. */
public final class RegressorConfig {
    private static CommentedConfig config;

    private RegressorConfig() {}

    public static void load() {
        config = ConfigFiles.load("regressor", " Regressor: archivedSkills is how many skills the initial archive carries.", Map.of("regressor.archivedSkills", 3));
    }

    public static int archivedSkills() { return config.getIntOrElse("regressor.archivedSkills", 3); }
}
