/*
 * Declares the hub keys (H, J, N) and four arrow keys for the Judgement QTE, all in one category,
 * and register adds all seven to the game's key mappings. The QTE keys are only declared here;
 * ClientInit reads them by index each tick.
 */
package com.jz.jeremistensura.client;

import com.jz.jeremistensura.network.HubNetwork;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/** Key mappings (mod bus) and the key handler that opens the player hub (game bus). */
public final class StoryKeybind {
    private static final String CATEGORY = "key.categories.jeremis_tensura";
    public static final KeyMapping OPEN_HUB = new KeyMapping("key.jeremis_tensura.open_hub", GLFW.GLFW_KEY_H, CATEGORY);
    public static final KeyMapping OPEN_ADMIN_HUB = new KeyMapping("key.jeremis_tensura.open_admin_hub", GLFW.GLFW_KEY_J, CATEGORY);
    public static final KeyMapping OPEN_NEBULA_HUB = new KeyMapping("key.jeremis_tensura.open_nebula_hub", GLFW.GLFW_KEY_N, CATEGORY);
    /** The Judgement QTE keys, in the order of the QTE's expected key (0 up, 1 down, 2 left, 3 right). */
    public static final KeyMapping[] QTE_KEYS = {
            new KeyMapping("key.jeremis_tensura.qte_up", GLFW.GLFW_KEY_UP, CATEGORY),
            new KeyMapping("key.jeremis_tensura.qte_down", GLFW.GLFW_KEY_DOWN, CATEGORY),
            new KeyMapping("key.jeremis_tensura.qte_left", GLFW.GLFW_KEY_LEFT, CATEGORY),
            new KeyMapping("key.jeremis_tensura.qte_right", GLFW.GLFW_KEY_RIGHT, CATEGORY)
    };

    private StoryKeybind() {}

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_HUB);
        event.register(OPEN_ADMIN_HUB);
        event.register(OPEN_NEBULA_HUB);
        // The QTE keys are registered like the others, so players can rebind them; ClientInit
        // relies on their array order.
        for (KeyMapping key : QTE_KEYS) event.register(key);
    }

    /**
     * Every buffered press of a hub key becomes one request to the server, so two presses within
     * one tick send two requests.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        while (OPEN_HUB.consumeClick()) HubNetwork.requestPlayerHub();
        while (OPEN_ADMIN_HUB.consumeClick()) HubNetwork.requestAdminHub();
        while (OPEN_NEBULA_HUB.consumeClick()) HubNetwork.requestNebulaHub();
    }
}
