package com.jz.jeremistensura.client;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Key mappings (mod bus) and the key handler that opens the player hub (game bus). */
public final class StoryKeybind {
    private StoryKeybind() {}

    public static void register(RegisterKeyMappingsEvent event) { } // pending

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) { } // pending
}
