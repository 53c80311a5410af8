package com.jz.jeremistensura.incarnation;

import com.jz.jeremistensura.scenario.WorldScenarioManager;

public final class NpcIncarnationData {
    private NpcIncarnationData() {
    }

    public static boolean canJoinScenario(WorldScenarioManager.Grade grade) { return false; } // pending

    public enum Personality {
        LOYAL,
        NEUTRAL,
        OPPORTUNIST,
        BETRAYER
    }

    public enum ScenarioScope {
        PERSONAL,
        REGIONAL
    }
}
