package com.jz.jeremistensura.nebula;

import net.minecraft.server.level.ServerPlayer;

public final class NebulaManager {
    private NebulaManager() {
    }

    public static int create(ServerPlayer player, String name, String shortTag, String description, String emblem,
            String primary, String secondary, String mode, String alignment, String dimension) { return 0; } // pending
}
