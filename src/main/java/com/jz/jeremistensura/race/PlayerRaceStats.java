package com.jz.jeremistensura.race;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerRaceStats {
    private PlayerRaceStats() {
    }

    public static boolean isPlayerRace(ServerPlayer player) { return false; } // pending
}
