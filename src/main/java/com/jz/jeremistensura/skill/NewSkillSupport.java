/*
 * Stateless helpers the skill managers call for chat notices, a persisted NBT compound per player,
 * targeting, enemy search, magicule payment and particle lines. Each one reads or writes only the
 * player, or the player's level, passed in.
 */
package com.jz.jeremistensura.skill;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Small helpers shared by the newer skills. */
public final class NewSkillSupport {
    private NewSkillSupport() {}

    /**
     * Sends to chat as a system message, not the action bar.
     */
    public static void send(ServerPlayer player, String text, ChatFormatting color) {
        player.sendSystemMessage(Component.literal(text).withStyle(color));
    }

    /** The player's PlayerPersisted.<key> compound (it survives death), created where missing. */
    public static CompoundTag persisted(ServerPlayer player, String key) {
        // Each missing level is created in place. The returned compound is the one stored under
        // the root, so writing to it changes the player's data.
        CompoundTag root = player.getPersistentData();
        if (!root.contains("PlayerPersisted", Tag.TAG_COMPOUND)) root.put("PlayerPersisted", new CompoundTag());
        CompoundTag persisted = root.getCompound("PlayerPersisted");
        if (!persisted.contains(key, Tag.TAG_COMPOUND)) persisted.put(key, new CompoundTag());
        return persisted.getCompound(key);
    }

    /** The living entity the player is looking at within range, or null. */
    public static LivingEntity target(ServerPlayer player, double range) {
        return ObjectSelectionHelper.getTargetingEntity(player, range, false);
    }

    /** Living non-allies within the radius, the player excluded. */
    public static List<LivingEntity> enemies(ServerPlayer player, double radius) {
        // The inflated box is a cube; the squared-distance test trims it to a sphere around the
        // player's position. With radius 10, an entity at a box corner about 14 blocks away is
        // dropped.
        return player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius),
                entity -> entity != player && entity.isAlive() && !entity.isAlliedTo(player) && entity.distanceToSqr(player) <= radius * radius);
    }

    /** Takes the magicules, or nothing and false when the player has too few. */
    public static boolean consumeMagicules(ServerPlayer player, double amount) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Checking before subtracting keeps magicules from going below zero. With 1,500 and a cost
        // of 2,000 the call refuses and nothing is taken.
        if (existence.getMagicule() < amount) {
            send(player, "Not enough magicules.", ChatFormatting.RED);
            return false;
        }
        existence.setMagicule(existence.getMagicule() - amount);
        existence.markDirty();
        return true;
    }

    public static void lineParticles(ServerPlayer player, double length, ParticleOptions particle) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // One particle per whole block from 1 up to `length`: a length of 3.7 draws 3, and
        // anything under 1 draws none.
        for (double d = 1.0D; d <= length; d += 1.0D) {
            Vec3 at = eye.add(look.scale(d));
            player.serverLevel().sendParticles(particle, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }
}
