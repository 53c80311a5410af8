package com.jz.jeremistensura.race;

import net.minecraft.server.level.ServerPlayer;

public final class DokkaebiRace {
    public enum Stage {
        LOW,
        MIDDLE,
        HIGH,
        GREAT
    }

    private DokkaebiRace() {
    }

    public static Stage currentStage(ServerPlayer player) { return null; } // pending
}
