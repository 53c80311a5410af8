package com.jz.jeremistensura.starstream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The Star Stream's "Paid Service" phase: world state, begun at once while gamerule autoPaidService is true. */
public final class PaidServiceManager {
    private PaidServiceManager() {}

    public static void init() { } // pending

    public static boolean isActive(MinecraftServer server) { return false; } // pending

    public static boolean isActive(ServerPlayer player) { return false; } // pending

    public static boolean requireActive(ServerPlayer player, String feature) { return false; } // pending
}
