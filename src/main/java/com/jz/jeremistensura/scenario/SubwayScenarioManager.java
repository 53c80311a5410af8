package com.jz.jeremistensura.scenario;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SubwayScenarioManager {
    private SubwayScenarioManager() {
    }

    public static void init() { } // pending

    public static int stop(MinecraftServer server) { return 0; } // pending

    public static boolean handlePopup(ServerPlayer player, String action) { return false; } // pending

    public static boolean isActiveParticipant(ServerPlayer player) { return false; } // pending

    public static int cancelForPlayer(ServerPlayer player) { return 0; } // pending

    public static int status(ServerPlayer player) { return 0; } // pending
}
