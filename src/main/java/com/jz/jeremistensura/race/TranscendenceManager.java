package com.jz.jeremistensura.race;

import net.minecraft.server.level.ServerPlayer;

public final class TranscendenceManager {
    private TranscendenceManager() {
    }

    public static TranscendentRace.Stage currentStage(ServerPlayer player) { return null; } // pending

    public static boolean canChooseCosmicRace(ServerPlayer player) { return false; } // pending
}
