package com.jz.jeremistensura.config;

public final class OneForAllConfig {
    private OneForAllConfig() {}

    public static void load() { } // pending
}
