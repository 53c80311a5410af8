package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ReturnByDeathManager {
    private ReturnByDeathManager() {}

    public static void init() { } // pending

    public static void onLearn(ManasSkillInstance instance, LivingEntity entity) { } // pending

    public static void onForget(ManasSkillInstance instance, LivingEntity entity) { } // pending

    public static void tickSkill(ManasSkillInstance instance, LivingEntity entity) { } // pending

    public static void useInvisibleGrasp(ManasSkillInstance instance, LivingEntity entity) { } // pending

    public static void useInvisiblePunch(ManasSkillInstance instance, LivingEntity entity) { } // pending

    public static boolean holdForcedReturn(ManasSkillInstance instance, LivingEntity entity, int tick) { return false; } // pending

    public static boolean holdHeartStopper(ManasSkillInstance instance, LivingEntity entity, int tick) { return false; } // pending

    public static void releaseChannel(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) { } // pending

    public static void onSkillDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float damage) { } // pending
}
