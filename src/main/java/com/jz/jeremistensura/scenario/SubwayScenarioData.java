package com.jz.jeremistensura.scenario;

import java.util.UUID;

public final class SubwayScenarioData {
    public UUID runId() { return null; } // pending

    public String phase() { return ""; } // pending
}
