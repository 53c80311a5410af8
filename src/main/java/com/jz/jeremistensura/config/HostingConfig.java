/*
 * Maps host-defined scenario ids to titles from the customScenarios table of hosting.toml.
 * customScenario(id) returns a definition only when that id holds a non-blank string, and is empty
 * before load() or for a null id.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** jeremistensura/hosting.toml: scenarios the host defines, chosen by id when an admin starts a regional scenario. */
public final class HostingConfig {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();
    private static CommentedConfig config;

    static {
        DEFAULTS.put("customScenarios.defend_the_gate", "Defend the Gate");
    }

    private HostingConfig() {}

    public record CustomScenarioDefinition(String title) {}

    public static void load() {
        config = ConfigFiles.load("hosting", " Custom scenarios: <id> = \"<title>\". Start one with its id as the regional selection.", DEFAULTS);
    }

    public static Optional<CustomScenarioDefinition> customScenario(String id) {
        if (config == null || id == null) return Optional.empty();
        // The id is one path element, so an id containing dots is looked up as a single key.
        return config.get(List.of("customScenarios", id)) instanceof String title && !title.isBlank()
                ? Optional.of(new CustomScenarioDefinition(title)) : Optional.empty();
    }
}
