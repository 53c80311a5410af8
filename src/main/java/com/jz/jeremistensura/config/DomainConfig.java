package com.jz.jeremistensura.config;

public final class DomainConfig {
    private DomainConfig() {}

    public static void load() { } // pending
}
