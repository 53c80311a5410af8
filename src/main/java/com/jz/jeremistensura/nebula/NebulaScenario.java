package com.jz.jeremistensura.nebula;

import java.util.Set;
import java.util.UUID;

public final class NebulaScenario {
    public enum State {
        RECRUITING,
        ACTIVE,
        COMPLETED,
        FAILED
    }

    public enum Type {
        ;

        public String display() { return ""; } // pending
    }

    public enum Difficulty {
        ;

        public String display() { return ""; } // pending
    }

    public State state() { return null; } // pending

    public Set<UUID> participants() { return Set.of(); } // pending

    public Type type() { return null; } // pending

    public Difficulty difficulty() { return null; } // pending

    public double progress() { return 0.0D; } // pending

    public double target() { return 0.0D; } // pending
}
