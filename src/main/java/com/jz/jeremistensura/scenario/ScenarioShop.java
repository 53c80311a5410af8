package com.jz.jeremistensura.scenario;

import net.minecraft.server.level.ServerPlayer;

/** The scenario shop (Kind.SHOP): items bought with coins. */
public final class ScenarioShop {
    private ScenarioShop() {
    }

    public static void prepareCatalog() { } // pending

    public static int open(ServerPlayer player) { return 0; } // pending

    public static boolean handleGuiAction(ServerPlayer player, String action) { return false; } // pending

    public static void searchItems(ServerPlayer player, String query) { } // pending
}
