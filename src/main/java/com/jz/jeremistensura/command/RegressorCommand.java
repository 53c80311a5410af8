package com.jz.jeremistensura.command;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class RegressorCommand {
    private RegressorCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) { } // pending

    public static boolean isSponsorOf(ServerPlayer sponsor, ServerPlayer target) { return false; } // pending

    public static int playerSponsorStatus(ServerPlayer player) { return 0; } // pending

    public static int requestPlayerSponsorSummon(ServerPlayer player) { return 0; } // pending

    public static boolean isNicknameTaken(ServerPlayer player, String nickname) { return false; } // pending

    /** Must not write the caller's PlayerPersisted (CosmicAwakeningManager saves its own copy afterwards). */
    public static void registerNickname(ServerPlayer player, String nickname) { } // pending
}
