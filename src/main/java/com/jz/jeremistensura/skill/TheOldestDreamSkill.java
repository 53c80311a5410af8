package com.jz.jeremistensura.skill;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class TheOldestDreamSkill {
    private static final Set<String> PROTECTED = Set.of("the_oldest_dream", "dawn_of_creation", "regressor", "returner", "salesman", "one_for_all");

    private TheOldestDreamSkill() {}

    /** The story's own skills (and the constellations' stigmas), which no other skill may hand out. */
    public static boolean isProtectedSkill(ResourceLocation id) {
        return id.getNamespace().equals("jeremis_tensura") && (PROTECTED.contains(id.getPath()) || id.getPath().startsWith("stigma_"));
    }
}
