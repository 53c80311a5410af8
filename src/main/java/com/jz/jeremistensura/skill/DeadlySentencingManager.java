package com.jz.jeremistensura.skill;

import net.minecraft.server.level.ServerPlayer;

/** Deadly Sentencing's COURT menu. The skill is not part of this mod yet, so nothing opens a COURT menu. */
public final class DeadlySentencingManager {
    private DeadlySentencingManager() {}

    public static void init() {
    }

    /** No COURT action exists, so every click is left unhandled. */
    public static boolean handleGui(ServerPlayer player, String action) {
        return false;
    }
}
