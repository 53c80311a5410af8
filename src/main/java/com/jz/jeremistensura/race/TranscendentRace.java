/*
 * A ManasRace variant that carries one of seven fixed Transcendent stages, set at construction and
 * read back through stage().
 */
package com.jz.jeremistensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;

public final class TranscendentRace extends ManasRace {
    public enum Stage {
        FIRST(1),
        SECOND(2),
        THIRD(3),
        FOURTH(4),
        FIFTH(5),
        SIXTH(6),
        SEVENTH(7);

        /**
         * One-based stage number, so each value is its ordinal plus one (SEVENTH is 7).
         */
        private final int number;

        Stage(int number) {
            this.number = number;
        }

        public int number() {
            return number;
        }
    }

    private final Stage stage;

    public TranscendentRace(Stage stage) {
        this.stage = stage;
    }

    public Stage stage() {
        return stage;
    }
}
