package com.jz.jeremistensura.config;

public final class RegressorConfig {
    private RegressorConfig() {}

    public static void load() { } // pending
}
