package com.jz.jeremistensura.nebula;

import net.minecraft.server.level.ServerPlayer;

public final class NebulaMenus {
    private NebulaMenus() {
    }

    public static void open(ServerPlayer player) { } // pending

    public static boolean handle(ServerPlayer player, String action) { return false; } // pending

    public static void openScenarioPage(ServerPlayer player) { } // pending
}
