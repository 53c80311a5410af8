package com.jz.jeremistensura.skill;

import net.minecraft.server.level.ServerPlayer;

public final class AdaptorSkill {
    private AdaptorSkill() {}

    public static void openArchiveSlotMenu(ServerPlayer player, String skillId) { } // pending

    public static int commandArchiveToSlot(ServerPlayer player, String skillId, int slot) { return 0; } // pending

    public static int commandDefend(ServerPlayer player, String skillId) { return 0; } // pending

    public static int commandDelete(ServerPlayer player, String skillId) { return 0; } // pending
}
