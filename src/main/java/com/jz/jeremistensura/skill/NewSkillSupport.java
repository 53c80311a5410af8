package com.jz.jeremistensura.skill;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Small helpers shared by the newer skills. */
public final class NewSkillSupport {
    private NewSkillSupport() {}

    public static void send(ServerPlayer player, String text, ChatFormatting color) { } // pending

    public static LivingEntity target(ServerPlayer player, double range) { return null; } // pending

    public static List<LivingEntity> enemies(ServerPlayer player, double radius) { return List.of(); } // pending

    public static boolean consumeMagicules(ServerPlayer player, double amount) { return false; } // pending

    public static void lineParticles(ServerPlayer player, double length, ParticleOptions particle) { } // pending
}
