package com.jz.jeremistensura.skill;

import net.minecraft.resources.ResourceLocation;

public final class TheOldestDreamSkill {
    private TheOldestDreamSkill() {}

    public static boolean isProtectedSkill(ResourceLocation id) { return false; } // pending
}
