/*
 * Holds a fixed list of scenario previews and lets callers list them all or look one up by id. The
 * list is built once from literal records. all hands back that same list on every call, and get
 * scans it in order and returns the first preview whose id matches.
 */
package com.jz.jeremistensura.scenario;

import java.util.List;
import java.util.Optional;

/** The catalogue of main, sub and world scenarios the Scenario Center previews. */
public final class ScenarioCatalog {
    /**
     * The order here is the order all() returns. Each id must be unique, because get stops at the
     * first match. List.of makes the list unmodifiable, so callers cannot add or remove previews.
     */
    private static final List<Preview> PREVIEWS = List.of(
            new Preview("main_2_escape", "Main Scenario #2 — Escape", "Main", "E",
                    "Leave the starting area alive.", "10 minutes", "300 coins", "Death"),
            new Preview("main_3_green_zone", "Main Scenario #3 — Green Zone", "Main", "D",
                    "Stand in the Green Zone when the time runs out.", "30 minutes", "1,000 coins", "Death"),
            new Preview("main_4_struggle_for_flag", "Main Scenario #4 — Struggle for the Flag", "Main", "C",
                    "Keep your elected representative standing for 50 minutes.", "50 minutes", "2,000 coins", "Death"),
            new Preview("main_5_king_killer", "Main Scenario #5 — King Killer", "Main", "B",
                    "Defeat a crowned king or become one.", "3 days", "5,000 coins", "Death"),
            new Preview("sub_elect_representative", "Sub Scenario — Elect a Representative", "Sub", "D",
                    "The subway's passengers elect one representative by vote, leading into Main Scenario #4.", "10 minutes", "500 coins for voting", "Not voting: -500 coins"),
            new Preview("world_monster_tide", "World Scenario — Monster Tide", "World", "B",
                    "Survive the monster waves around your region.", "20 minutes", "Coins by grade", "Regional damage"),
            new Preview("hidden_constellation_favour", "Hidden Scenario — A Constellation's Favour", "Hidden", "A",
                    "Unknown until discovered.", "Unknown", "A constellation's favour", "Unknown"));

    private ScenarioCatalog() {
    }

    public static List<Preview> all() {
        return PREVIEWS;
    }

    public static Optional<Preview> get(String id) {
        // A linear scan over seven entries. An id that matches nothing, such as "main_6", gives an
        // empty Optional rather than null.
        return PREVIEWS.stream().filter(preview -> preview.id().equals(id)).findFirst();
    }

    /**
     * Every component is display text. Time limits, rewards and failure results are kept exactly
     * as written and are never parsed into numbers.
     */
    public record Preview(String id, String title, String category, String difficulty, String clearConditions,
                          String timeLimit, String reward, String failure) {
    }
}
