package com.jz.jeremistensura.nebula;

import net.minecraft.server.level.ServerPlayer;

public final class NebulaScenarioManager {
    private NebulaScenarioManager() {
    }

    public static NebulaScenario current(ServerPlayer player) { return null; } // pending
}
