package com.jz.jeremistensura.returner;

import net.minecraft.server.level.ServerPlayer;

public final class ReturnerData {
    private ReturnerData() {}

    public static ReturnerData get(ServerPlayer player) { return null; } // pending

    public int brokenSeals() { return 0; } // pending

    public boolean activeCampaign() { return false; } // pending

    public int generalsDefeated() { return 0; } // pending
}
