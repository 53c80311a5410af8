package com.jz.jeremistensura.rule;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class RuleManager {
    private RuleManager() {}

    public static void init() { } // pending

    public static LivingEntity target(ServerPlayer player, double range) { return null; } // pending

    public static void openEditor(ServerPlayer player, LivingEntity target, Rule.CreationType type, boolean reopened) { } // pending

    public static void forcePunishment(ServerPlayer player) { } // pending

    public static void beginCourtroom(ServerPlayer player) { } // pending

    public static boolean tickCourtroom(ServerPlayer player, int tick) { return false; } // pending

    public static void endCourtroom(ServerPlayer player) { } // pending
}
