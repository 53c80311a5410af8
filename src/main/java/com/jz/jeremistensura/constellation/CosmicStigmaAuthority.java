package com.jz.jeremistensura.constellation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class CosmicStigmaAuthority {
    private CosmicStigmaAuthority() {
    }

    public static void grantRandom(ServerPlayer player) { } // pending

    public static boolean authorized(ServerPlayer player, ResourceLocation skillId) { return false; } // pending
}
