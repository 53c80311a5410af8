package com.jz.jeremistensura.skill;

import net.minecraft.server.level.ServerPlayer;

public final class DeadlySentencingManager {
    private DeadlySentencingManager() {}

    public static void init() { } // pending

    public static boolean handleGui(ServerPlayer player, String action) { return false; } // pending
}
