package com.jz.jeremistensura.gui;

import net.minecraft.server.level.ServerPlayer;

/** The sponsor's reward container for an ITEM reward; its stack is escrowed when the scenario is offered. */
public final class ScenarioRewardMenu {
    private ScenarioRewardMenu() {
    }

    public static void open(ServerPlayer sponsor, ServerPlayer target) { } // pending
}
