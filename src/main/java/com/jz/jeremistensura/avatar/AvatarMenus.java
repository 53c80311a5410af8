package com.jz.jeremistensura.avatar;

import net.minecraft.server.level.ServerPlayer;

public final class AvatarMenus {
    private AvatarMenus() {}

    public static boolean handle(ServerPlayer player, String action) { return false; } // pending
}
