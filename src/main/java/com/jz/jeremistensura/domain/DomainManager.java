package com.jz.jeremistensura.domain;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class DomainManager {
    public enum DomainType { NONE, MARIANA }

    private DomainManager() {}

    public static void init() { } // pending

    public static DomainType advancedType(LivingEntity entity) { return null; } // pending

    public static void validateLearnedDomain(ManasSkillInstance instance, LivingEntity entity, DomainType type) { } // pending

    public static void onDomainPressed(LivingEntity entity, DomainType type) { } // pending

    public static boolean holdDomain(ManasSkillInstance instance, LivingEntity entity, DomainType type, int heldTicks) { return false; } // pending

    public static void releaseDomain(LivingEntity entity, DomainType type, int heldTicks) { } // pending

    public static void useAdvancedTechnique(LivingEntity entity) { } // pending

    public static boolean isInsideMariana(ServerPlayer player) { return false; } // pending
}
