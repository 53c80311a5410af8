package com.jz.jeremistensura.scenario;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ScenarioRules {
    private ScenarioRules() {}

    public static boolean enabled(MinecraftServer server) { return false; } // pending

    public static boolean enabled(ServerPlayer player) { return false; } // pending

    public static boolean requireEnabled(ServerPlayer player) { return false; } // pending
}
