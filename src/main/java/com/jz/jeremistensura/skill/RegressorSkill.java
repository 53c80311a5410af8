package com.jz.jeremistensura.skill;

import net.minecraft.server.level.ServerPlayer;

public final class RegressorSkill {
    private RegressorSkill() {}

    public static void openInitialArchive(ServerPlayer player) { } // pending

    public static void openWorldlineArchive(ServerPlayer player) { } // pending

    public static void openTransmissionMenu(ServerPlayer player) { } // pending

    public static void cycleArchiveCategory(ServerPlayer player, String category) { } // pending

    public static void toggleArchiveSelection(ServerPlayer player, String category, String id) { } // pending

    public static void confirmArchive(ServerPlayer player) { } // pending

    public static void prioritizeTransmission(ServerPlayer player, String id) { } // pending
}
