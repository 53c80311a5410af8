package com.jz.jeremistensura.returner;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;

public final class ReturnerManager {
    private ReturnerManager() {}

    public static void onLearn(ManasSkillInstance instance, ServerPlayer player) { } // pending

    public static void onForget(ServerPlayer player) { } // pending

    public static void activate(ManasSkillInstance instance, ServerPlayer player, int mode) { } // pending

    public static boolean holdReturn(ManasSkillInstance instance, ServerPlayer player, int tick) { return false; } // pending

    public static void releaseReturn(ServerPlayer player, int tick) { } // pending

    public static void openPersistentSubspace(ServerPlayer player) { } // pending

    public static boolean handleGuiAction(ServerPlayer player, String action) { return false; } // pending

    public static int commandStatus(ServerPlayer player) { return 0; } // pending
}
