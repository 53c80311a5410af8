package com.jz.jeremistensura.config;

import java.util.Optional;

public final class HostingConfig {
    private HostingConfig() {}

    public record CustomScenarioDefinition(String title) {}

    public static void load() { } // pending

    public static Optional<CustomScenarioDefinition> customScenario(String id) { return Optional.empty(); } // pending
}
