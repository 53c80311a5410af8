package com.jz.jeremistensura.scenario;

import net.minecraft.server.level.ServerPlayer;

public final class GreenZoneScenarioManager {
    public static final String MAIN_SCENARIO_3_COMPLETE = "JeremisMainScenario3Complete";

    private GreenZoneScenarioManager() {
    }

    public static boolean isActiveParticipant(ServerPlayer player) { return false; } // pending

    public static int cancelForPlayer(ServerPlayer player) { return 0; } // pending

    public static int status(ServerPlayer player) { return 0; } // pending
}
