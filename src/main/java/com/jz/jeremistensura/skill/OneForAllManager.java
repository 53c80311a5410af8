package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class OneForAllManager {
    private OneForAllManager() {}

    public static void init() { } // pending

    public static void onLearn(ManasSkillInstance instance, LivingEntity entity) { } // pending

    public static void onForget(ManasSkillInstance instance, LivingEntity entity) { } // pending

    public static void openStockpile(ServerPlayer player) { } // pending

    public static boolean passTorch(ServerPlayer player) { return false; } // pending

    public static void openLegacy(ServerPlayer player) { } // pending

    public static boolean handleGuiAction(ServerPlayer player, String action) { return false; } // pending
}
