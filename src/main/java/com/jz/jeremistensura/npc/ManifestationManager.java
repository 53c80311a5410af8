package com.jz.jeremistensura.npc;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ManifestationManager {
    private ManifestationManager() {
    }

    public static int summon(ServerPlayer player) { return 0; } // pending

    public static int dismiss(ServerPlayer player) { return 0; } // pending

    public static int status(ServerPlayer player) { return 0; } // pending

    public static boolean isManifestation(LivingEntity entity) { return false; } // pending
}
