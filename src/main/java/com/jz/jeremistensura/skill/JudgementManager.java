package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class JudgementManager {
    private JudgementManager() {}

    public static void init() { } // pending

    public static boolean isInternalDamage(LivingEntity target) { return false; } // pending

    public static float modifyOutgoing(ManasSkillInstance instance, LivingEntity user, LivingEntity target, float amount, boolean last) { return 0.0F; } // pending

    public static void useBoneSpear(ManasSkillInstance instance, ServerPlayer player, int ticksHeld) { } // pending

    public static void useBlueSoul(ManasSkillInstance instance, ServerPlayer player, boolean last) { } // pending

    public static void useGasterBlaster(ManasSkillInstance instance, ServerPlayer player, boolean last) { } // pending

    public static void useDodge(ManasSkillInstance instance, ServerPlayer player, int ticksHeld, boolean last) { } // pending

    public static void useGravity(ManasSkillInstance instance, ServerPlayer player, int ticksHeld, boolean last) { } // pending

    public static void useFinalCorridor(ManasSkillInstance instance, ServerPlayer player, boolean last) { } // pending

    public static void useNoMercy(ManasSkillInstance instance, ServerPlayer player) { } // pending

    public static boolean useBoneDominion(ManasSkillInstance instance, ServerPlayer player, int ticksHeld) { return false; } // pending

    public static void stopHeldBoneWall(ServerPlayer player) { } // pending

    public static void handleQteAnswer(ServerPlayer player, int serial, int pressedKey) { } // pending
}
