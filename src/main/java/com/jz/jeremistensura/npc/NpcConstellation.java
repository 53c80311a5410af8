/*
 * Fixed catalogue of NPC Constellations, each pairing a lowercase id with a display name and a
 * grade. The sponsor manager stores only the id string in player data and recovers the constant
 * through byIdOrName, so each id also serves as a persisted key.
 */
package com.jz.jeremistensura.npc;

import java.util.Arrays;
import java.util.Optional;

public enum NpcConstellation {
    MASS_PRODUCTION_MAKER("mass_production_maker", "Mass Production Maker", Grade.NARRATIVE),
    QUEEN_OF_THE_DARKEST_SPRING("queen_of_the_darkest_spring", "Queen of the Darkest Spring", Grade.NARRATIVE),
    DEMON_LIKE_JUDGE_OF_FIRE("demon_like_judge_of_fire", "Demon-like Judge of Fire", Grade.NARRATIVE),
    ABYSSAL_BLACK_FLAME_DRAGON("abyssal_black_flame_dragon", "Abyssal Black Flame Dragon", Grade.NARRATIVE),
    SUPREME_GOD_OF_LIGHT("supreme_god_of_light", "Supreme God of Light", Grade.NARRATIVE),
    PRISONER_OF_THE_GOLDEN_HEADBAND("prisoner_of_the_golden_headband", "Prisoner of the Golden Headband", Grade.NARRATIVE),
    FATHER_OF_THE_RICH_NIGHT("father_of_the_rich_night", "Father of the Rich Night", Grade.MYTH),
    SCRIBE_OF_HEAVEN("scribe_of_heaven", "Scribe of Heaven", Grade.MYTH),
    LIGHTNING_THRONE("lightning_throne", "Lightning Throne", Grade.MYTH),
    MOST_ANCIENT_LIBERATOR("most_ancient_liberator", "Most Ancient Liberator", Grade.MYTH),
    WITCH_WHO_CONSUMED_HALF_THE_WORLD("witch_who_consumed_half_the_world", "Witch Who Consumed Half the World", Grade.MYTH),
    SECRETIVE_PLOTTER("secretive_plotter", "Secretive Plotter", Grade.MYTH),
    CEASELESS_MAELSTROM("ceaseless_maelstrom", "Ceaseless Maelstrom", Grade.MYTH),
    EMPEROR_OF_HEROES("emperor_of_heroes", "Emperor of Heroes", Grade.MYTH);

    /**
     * No constant above uses HISTORICAL; every constellation is NARRATIVE or MYTH, and the sponsor
     * manager lets only MYTH issue Mythical scenarios.
     */
    public enum Grade {
        HISTORICAL,
        NARRATIVE,
        MYTH
    }

    /**
     * Written into player data as the sponsor key, so renaming an id makes saved contracts resolve
     * to no sponsor.
     */
    private final String id;
    private final String displayName;
    private final Grade grade;

    NpcConstellation(String id, String displayName, Grade grade) {
        this.id = id;
        this.displayName = displayName;
        this.grade = grade;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public Grade grade() {
        return grade;
    }

    /** Matches an id or a display name, ignoring case. */
    public static Optional<NpcConstellation> byIdOrName(String value) {
        if (value == null) return Optional.empty();
        // Only surrounding whitespace is trimmed, so "mass production maker" matches neither
        // field. Constants are scanned in declaration order and the first match wins. A blank
        // input yields empty, because no id or display name is blank.
        String wanted = value.trim();
        return Arrays.stream(values())
                .filter(npc -> npc.id.equalsIgnoreCase(wanted) || npc.displayName.equalsIgnoreCase(wanted))
                .findFirst();
    }
}
