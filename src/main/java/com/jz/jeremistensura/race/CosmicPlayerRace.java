package com.jz.jeremistensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;

public final class CosmicPlayerRace extends ManasRace {
    public enum Kind {
        CONSTELLATION,
        DEMON_KING
    }

    public CosmicPlayerRace(Kind kind) { } // pending

    public Kind kind() { return null; } // pending
}
