package com.jz.jeremistensura.scenario;

import net.minecraft.server.level.ServerPlayer;

public final class TheatreDungeonManager {
    private TheatreDungeonManager() {
    }

    public static boolean isActiveParticipant(ServerPlayer player) { return false; } // pending

    public static int cancelForPlayer(ServerPlayer player) { return 0; } // pending

    public static int status(ServerPlayer player) { return 0; } // pending
}
