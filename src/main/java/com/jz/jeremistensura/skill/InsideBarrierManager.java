package com.jz.jeremistensura.skill;

import net.minecraft.server.level.ServerPlayer;

public final class InsideBarrierManager {
    private InsideBarrierManager() {}

    public static void init() { } // pending

    public static boolean canShareChat(ServerPlayer speaker, ServerPlayer recipient) { return false; } // pending

    public static boolean hasChatBarriers() { return false; } // pending
}
