package com.jz.jeremistensura.skill;

/** Abyssal Authority's hooks. The skill is not part of this mod yet, so there is nothing to register. */
public final class AbyssalAuthorityManager {
    private AbyssalAuthorityManager() {}

    public static void init() {
    }
}
