package com.jz.jeremistensura.gui;

import net.minecraft.server.level.ServerPlayer;

public final class StoryArchiveMenus {
    private StoryArchiveMenus() {
    }

    public static void open(ServerPlayer player) { } // pending

    public static boolean handle(ServerPlayer player, String action) { return false; } // pending
}
