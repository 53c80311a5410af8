package com.jz.jeremistensura.config;

import net.minecraft.resources.ResourceLocation;

public final class ConstellationItemWhitelist {
    private ConstellationItemWhitelist() {}

    public static void load() { } // pending

    public static boolean isAllowed(ResourceLocation id) { return false; } // pending
}
