package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.registry.ModGameRules;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Scenarios run only while both gamerule scenariosEnabled and features.toml allow them. */
public final class ScenarioRules {
    private ScenarioRules() {}

    public static boolean enabled(MinecraftServer server) {
        // False for a null server. Both the features.toml switch and the scenariosEnabled gamerule
        // must be on.
        return server != null && FeatureConfig.scenariosEnabled() && server.getGameRules().getBoolean(ModGameRules.SCENARIOS_ENABLED);
    }

    public static boolean enabled(ServerPlayer player) {
        // A null player, or one with no server, counts as disabled.
        return player != null && enabled(player.getServer());
    }

    /**
     * Tells the player in red only when they are refused and not null. Callers should stop on
     * false.
     */
    public static boolean requireEnabled(ServerPlayer player) {
        if (enabled(player)) return true;
        if (player != null) player.sendSystemMessage(Component.literal("Scenarios are disabled on this server.").withStyle(ChatFormatting.RED));
        return false;
    }
}
