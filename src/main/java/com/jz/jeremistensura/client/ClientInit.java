package com.jz.jeremistensura.client;

import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client start: screens, renderers and client payload receivers (mod bus). */
public final class ClientInit {
    private ClientInit() {}

    public static void onClientSetup(FMLClientSetupEvent event) { } // pending

    public static void onRegisterMenuScreens(RegisterMenuScreensEvent event) { } // pending

    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) { } // pending

    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) { } // pending
}
