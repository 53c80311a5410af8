package com.jz.jeremistensura.scenario;

import java.util.List;
import java.util.Optional;

/** The catalogue of main, sub and world scenarios the Scenario Center previews. */
public final class ScenarioCatalog {
    private ScenarioCatalog() {
    }

    public static List<Preview> all() { return List.of(); } // pending

    public static Optional<Preview> get(String id) { return Optional.empty(); } // pending

    public record Preview(String id, String title, String category, String difficulty, String clearConditions,
                          String timeLimit, String reward, String failure) {
    }
}
