package com.jz.jeremistensura.gui;

import net.minecraft.server.level.ServerPlayer;

public final class StarStreamMenus {
    private StarStreamMenus() {
    }

    public static void openNpcDokkaebiOffer(ServerPlayer player) { } // pending

    public static void openChannelScenarioGrades(ServerPlayer owner) { } // pending

    public static void openWatching(ServerPlayer player) { } // pending

    public static void submitText(ServerPlayer player, String value) { } // pending
}
