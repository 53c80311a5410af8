package com.jz.jeremistensura.event;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class JeremisTensuraEvents {
    private JeremisTensuraEvents() {
    }

    public static void registerArchitecturyHooks() { } // pending

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) { } // pending
}
