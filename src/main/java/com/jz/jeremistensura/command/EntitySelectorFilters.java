package com.jz.jeremistensura.command;

public final class EntitySelectorFilters {
    private EntitySelectorFilters() {}

    public static void register() { } // pending
}
