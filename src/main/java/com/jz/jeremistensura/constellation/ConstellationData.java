package com.jz.jeremistensura.constellation;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class ConstellationData {
    private ConstellationData() {
    }

    /** The players whose sponsor is this player. */
    public static Set<UUID> incarnations(ServerPlayer sponsor) { return Set.of(); } // pending
}
