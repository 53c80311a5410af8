package com.jz.jeremistensura.gui;

import net.minecraft.server.level.ServerPlayer;

public final class RegressorTensuraMenus {
    private RegressorTensuraMenus() {}

    public static void openInitialCategory(ServerPlayer player, String category) { } // pending
}
