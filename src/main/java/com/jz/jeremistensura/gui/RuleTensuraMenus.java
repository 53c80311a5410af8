package com.jz.jeremistensura.gui;

import net.minecraft.server.level.ServerPlayer;

public final class RuleTensuraMenus {
    private RuleTensuraMenus() {}

    public static boolean handle(ServerPlayer player, String action) { return false; } // pending
}
