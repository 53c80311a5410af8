package com.jz.jeremistensura.config;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.resources.ResourceLocation;

/** jeremistensura/features.toml: feature switches and per-skill switches. */
public final class FeatureConfig {
    private FeatureConfig() {}

    public static void load() { } // pending

    public static void initSkillGuards() { } // pending

    public static boolean skillEnabled(ResourceLocation id) { return false; } // pending

    public static boolean skillEnabled(ManasSkill skill) { return false; } // pending

    public static boolean scenariosEnabled() { return false; } // pending

    public static boolean scenarioShopEnabled() { return false; } // pending

    public static boolean proofOfValueEnabled() { return false; } // pending

    public static boolean regionalScenariosEnabled() { return false; } // pending

    public static double questionAnswerChance() { return 0.0D; } // pending
}
