package com.jz.jeremistensura.skill;

public final class AbyssalAuthorityManager {
    private AbyssalAuthorityManager() {}

    public static void init() { } // pending
}
