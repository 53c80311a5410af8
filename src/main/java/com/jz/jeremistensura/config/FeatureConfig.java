/*
 * Holds feature flags and per-skill switches read from features.toml, and plugs the per-skill
 * switches into the skill library's events. initSkillGuards cancels unlocking, activating,
 * toggling and pre-ticking of any skill whose id maps to false under [skills]. Every lookup treats
 * a missing, non-boolean or not-yet-loaded value as enabled, so only an explicit false turns
 * something off.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** jeremistensura/features.toml: feature switches and per-skill switches. */
public final class FeatureConfig {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();
    private static CommentedConfig config;

    static {
        DEFAULTS.put("scenarios.enabled", true);
        DEFAULTS.put("scenarios.shop", true);
        DEFAULTS.put("scenarios.proofOfValue", true);
        DEFAULTS.put("scenarios.regional", true);
        DEFAULTS.put("skills.questionAnswerChance", 0.35D);
    }

    private FeatureConfig() {}

    public static void load() {
        config = ConfigFiles.load("features", " Feature switches. Add \"<skill id>\" = false under [skills] to disable a skill.", DEFAULTS);
    }

    public static void initSkillGuards() {
        SkillEvents.UNLOCK_SKILL.register((instance, entity, reason) -> enabled(instance) ? EventResult.pass() : EventResult.interruptFalse());
        // Activation and toggle events give an optional instance, and an empty one is let through,
        // as is a null instance in the other two events.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, key, mode) -> instance.isEmpty() || enabled(instance.get()) ? EventResult.pass() : EventResult.interruptFalse());
        SkillEvents.TOGGLE_SKILL.register((instance, entity) -> instance.isEmpty() || enabled(instance.get()) ? EventResult.pass() : EventResult.interruptFalse());
        SkillEvents.SKILL_PRE_TICK.register((instance, entity) -> enabled(instance) ? EventResult.pass() : EventResult.interruptFalse());
    }

    private static boolean enabled(ManasSkillInstance instance) {
        return instance == null || skillEnabled(instance.getSkillId());
    }

    public static boolean skillEnabled(ResourceLocation id) {
        // The path is built as a list so the skill id is one key and isn't split at dots; e.g.
        // "mod:fire" = false under [skills] disables only that id.
        return id == null || !(value("skills", id.toString()) instanceof Boolean enabled) || enabled;
    }

    public static boolean skillEnabled(ManasSkill skill) {
        return skill == null || skillEnabled(skill.getRegistryName());
    }

    public static boolean scenariosEnabled() { return flag("scenarios", "enabled"); }

    public static boolean scenarioShopEnabled() { return flag("scenarios", "shop"); }

    public static boolean proofOfValueEnabled() { return flag("scenarios", "proofOfValue"); }

    public static boolean regionalScenariosEnabled() { return flag("scenarios", "regional"); }

    public static double questionAnswerChance() {
        // Clamped to 0–1, so 1.7 reads as 1.0; a missing or non-number value gives 0.35.
        return value("skills", "questionAnswerChance") instanceof Number n ? Math.max(0.0D, Math.min(1.0D, n.doubleValue())) : 0.35D;
    }

    private static boolean flag(String section, String key) {
        return !(value(section, key) instanceof Boolean enabled) || enabled;
    }

    private static Object value(String section, String key) {
        return config == null ? null : config.get(List.of(section, key));
    }
}
