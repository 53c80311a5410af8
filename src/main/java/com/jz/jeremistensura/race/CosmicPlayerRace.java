package com.jz.jeremistensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;

/** The Player race's cosmic branches: a Constellation or a Demon King. */
public final class CosmicPlayerRace extends ManasRace {
    public enum Kind {
        CONSTELLATION,
        DEMON_KING
    }

    private final Kind kind;

    public CosmicPlayerRace(Kind kind) {
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }
}
