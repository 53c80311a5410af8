package com.jz.jeremistensura.skill;

import net.minecraft.server.level.ServerPlayer;

/** Dawn of Creation's ADMIN menu. The skill is not part of this mod yet, so nothing opens an ADMIN menu. */
public final class DawnOfCreationManager {
    private DawnOfCreationManager() {}

    public static void init() {
    }

    /** No ADMIN action exists, so every click is left unhandled. */
    public static boolean handleGuiAction(ServerPlayer player, String action) {
        return false;
    }
}
