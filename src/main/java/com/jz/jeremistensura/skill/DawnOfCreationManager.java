package com.jz.jeremistensura.skill;

import net.minecraft.server.level.ServerPlayer;

public final class DawnOfCreationManager {
    private DawnOfCreationManager() {}

    public static void init() { } // pending

    public static boolean handleGuiAction(ServerPlayer player, String action) { return false; } // pending
}
