package com.jz.jeremistensura.gui;

import net.minecraft.server.level.ServerPlayer;

public final class HubMenus {
    private HubMenus() {
    }

    public static void openPlayer(ServerPlayer player) { } // pending

    public static boolean handlePlayer(ServerPlayer player, String action) { return false; } // pending

    public static void openAdmin(ServerPlayer player) { } // pending

    public static boolean handleAdmin(ServerPlayer player, String action) { return false; } // pending

    public static void submitCommandArgument(ServerPlayer player, String value) { } // pending
}
