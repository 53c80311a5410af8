package com.jz.jeremistensura.config;

public final class StarStreamConfig {
    private StarStreamConfig() {}

    public static void load() { } // pending
}
