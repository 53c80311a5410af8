package com.jz.jeremistensura.starstream;

public final class ChannelScenarioManager {
    private ChannelScenarioManager() {
    }

    public static int startNpc(NpcDokkaebiEntity dokkaebi) { return 0; } // pending
}
