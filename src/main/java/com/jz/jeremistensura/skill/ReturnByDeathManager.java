/*
 * Sends its holder back to a saved checkpoint (dimension, position, health and game time) when
 * they die, or after a five-second channel, and drives further modes that grab, strike or slowly
 * crush a target. The checkpoint lives in the player's persistent data under "PlayerPersisted"; it
 * is written when the skill is learned, moved forward by tickSkill, removed on forget and read by
 * the death listener and returnToCheckpoint. The skill instance's own tag holds the last-hurt
 * time, the channel start time and the heart-stopper target's UUID. broken() compares the first
 * two, so any damage from the tick a channel starts ends it. The hold methods report whether
 * holding continues, and releaseChannel picks the outcome from the held tick count and the mode.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.starstream.PaidServiceManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Return by Death: dying sends the holder back to the last checkpoint; the Witch's unseen hands serve as its modes. */
public final class ReturnByDeathManager {
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String CHECKPOINT = "JeremisReturnCheckpoint";
    private static final String LAST_HURT = "ReturnByDeathLastHurt";
    private static final String CHANNEL_START = "ReturnByDeathChannelStart";
    private static final String TARGET = "ReturnByDeathTarget";
    /**
     * Tick counts at 20 ticks per second: 6000 is five minutes between checkpoints, 200 is ten
     * seconds unhurt, 100 is the five-second forced return and 400 the twenty-second heart
     * stopper.
     */
    private static final long CHECKPOINT_TICKS = 6000L;
    private static final long CALM_TICKS = 200L;
    private static final int FORCED_RETURN_TICKS = 100;
    private static final int HEART_STOP_TICKS = 400;
    /**
     * Guards init so the death listener is registered at most once.
     */
    private static boolean initialized;

    private ReturnByDeathManager() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, event -> {
            // Only server players are handled, and only while PaidServiceManager reports the
            // service active on their server.
            if (!(event.getEntity() instanceof ServerPlayer player) || !PaidServiceManager.isActive(player.getServer())) return;
            ManasSkillInstance instance = skill(player);
            // Without the skill or a saved checkpoint the death goes ahead normally.
            if (instance == null || !player.getPersistentData().getCompound(PLAYER_PERSISTED).contains(CHECKPOINT)) return;
            // Cancelling the death event keeps the player alive; returnToCheckpoint then restores
            // their saved health, at least 1.
            event.setCanceled(true);
            returnToCheckpoint(player);
            instance.addMasteryPoint(player);
            NewSkillSupport.send(player, "You died... and woke at your checkpoint. Return by Death.", ChatFormatting.DARK_PURPLE);
        });
    }

    public static void onLearn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) saveCheckpoint(player);
    }

    public static void onForget(ManasSkillInstance instance, LivingEntity entity) {
        // With the checkpoint gone, the death listener's checkpoint test fails, so deaths are no
        // longer intercepted.
        entity.getPersistentData().getCompound(PLAYER_PERSISTED).remove(CHECKPOINT);
    }

    /** The checkpoint moves to the present every five minutes, once the holder has not been hurt for ten seconds. */
    public static void tickSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        long now = player.level().getGameTime();
        // A missing checkpoint or LAST_HURT reads as 0, so a holder with no checkpoint gets one as
        // soon as the game time passes 6000.
        long saved = player.getPersistentData().getCompound(PLAYER_PERSISTED).getCompound(CHECKPOINT).getLong("Time");
        // Both gaps must be met. Example: saved at 10000, now 16100 and last hurt at 16000 gives
        // 6100 ≥ 6000 but only 100 < 200, so the move waits until 16200.
        if (now - saved < CHECKPOINT_TICKS || now - instance.getOrCreateTag().getLong(LAST_HURT) < CALM_TICKS) return;
        saveCheckpoint(player);
        player.displayClientMessage(Component.literal("Your checkpoint has moved.").withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    /** An unseen hand seizes the target, drags it before the holder and holds it still. */
    public static void useInvisibleGrasp(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        LivingEntity target = NewSkillSupport.target(player, 20.0D);
        if (target == null) {
            NewSkillSupport.send(player, "There is nothing within 20 blocks to grasp.", ChatFormatting.RED);
            return;
        }
        // Scaling the look vector by (2, 0, 2) drops its vertical part, so the target lands at the
        // holder's height and up to two blocks ahead: looking level puts it 2 blocks away, looking
        // 60° down only 1.
        Vec3 front = player.position().add(player.getLookAngle().multiply(2.0D, 0.0D, 2.0D));
        target.teleportTo(front.x, front.y, front.z);
        // Amplifier 3 is Slowness IV, for 60 ticks (three seconds).
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3), player);
        instance.setCoolDown(8, ReturnByDeathSkill.MODE_INVISIBLE_GRASP);
        instance.addMasteryPoint(player);
        NewSkillSupport.send(player, "An unseen hand drags " + target.getName().getString() + " to you.", ChatFormatting.DARK_PURPLE);
    }

    public static void useInvisiblePunch(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        LivingEntity target = NewSkillSupport.target(player, 20.0D);
        if (target == null) {
            NewSkillSupport.send(player, "There is nothing within 20 blocks to strike.", ChatFormatting.RED);
            return;
        }
        // Damage is 8 plus 10% of the target's max health, e.g. 8 + 2 = 10 against 20 max health;
        // the knockback direction from target to holder pushes the target away from the holder.
        target.hurt(player.damageSources().indirectMagic(player, player), 8.0F + target.getMaxHealth() * 0.1F);
        target.knockback(1.5D, player.getX() - target.getX(), player.getZ() - target.getZ());
        instance.setCoolDown(10, ReturnByDeathSkill.MODE_INVISIBLE_PUNCH);
        instance.addMasteryPoint(player);
        NewSkillSupport.send(player, "An unseen fist strikes " + target.getName().getString() + ".", ChatFormatting.DARK_PURPLE);
    }

    /** Five seconds of unbroken focus rewind the holder to the checkpoint without dying. */
    public static boolean holdForcedReturn(ManasSkillInstance instance, LivingEntity entity, int tick) {
        if (!(entity instanceof ServerPlayer player)) return false;
        // The first tick records the channel start, and any damage from then on breaks the
        // channel.
        if (tick == 1) {
            startChannel(instance, player);
            NewSkillSupport.send(player, "The world begins to rewind...", ChatFormatting.DARK_PURPLE);
        }
        // Holding ends when the channel breaks or when tick reaches 100; releaseChannel then
        // decides whether the return happens.
        return !broken(instance) && tick < FORCED_RETURN_TICKS;
    }

    /** The unseen hand squeezes the target's heart each second; after twenty seconds the heart stops. */
    public static boolean holdHeartStopper(ManasSkillInstance instance, LivingEntity entity, int tick) {
        if (!(entity instanceof ServerPlayer player)) return false;
        // The target is chosen once, on the first tick, and kept by UUID; later ticks look it up
        // again, so a target that dies or cannot be found ends the hold.
        if (tick == 1) {
            LivingEntity target = NewSkillSupport.target(player, 20.0D);
            if (target == null) {
                NewSkillSupport.send(player, "There is no heart within 20 blocks to grip.", ChatFormatting.RED);
                return false;
            }
            startChannel(instance, player);
            instance.getOrCreateTag().putUUID(TARGET, target.getUUID());
            NewSkillSupport.send(player, "Your unseen hand closes around " + target.getName().getString() + "'s heart.", ChatFormatting.DARK_PURPLE);
        }
        LivingEntity target = target(instance, player);
        if (target == null || broken(instance)) return false;
        // Every 20 ticks the target takes at least 1 damage or 2% of its max health, e.g. 0.4
        // rises to 1 at 20 health and 500 health gives 10. The 30-tick Slowness III overlaps the
        // next pulse by 10 ticks.
        if (tick % 20 == 0) {
            target.hurt(player.damageSources().indirectMagic(player, player), Math.max(1.0F, target.getMaxHealth() * 0.02F));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2), player);
            if (target instanceof ServerPlayer victim) NewSkillSupport.send(victim, "Something squeezes your heart.", ChatFormatting.DARK_PURPLE);
        }
        // Holding stops at tick 400, the point at which the release becomes lethal.
        return tick < HEART_STOP_TICKS;
    }

    public static void releaseChannel(ManasSkillInstance instance, LivingEntity entity, int tick, int mode) {
        if (!(entity instanceof ServerPlayer player)) return;
        if (mode == ReturnByDeathSkill.MODE_FORCED_RETURN) {
            // A broken or too-short channel sets no cooldown; only a completed one teleports the
            // holder and starts the 60 cooldown.
            if (broken(instance)) {
                NewSkillSupport.send(player, "The pain breaks your focus; the return fails.", ChatFormatting.RED);
            } else if (tick < FORCED_RETURN_TICKS) {
                NewSkillSupport.send(player, "The rewind fades. Hold for five seconds.", ChatFormatting.GRAY);
            } else {
                returnToCheckpoint(player);
                instance.setCoolDown(60, mode);
                NewSkillSupport.send(player, "You force the world back to your checkpoint.", ChatFormatting.DARK_PURPLE);
            }
        } else if (mode == ReturnByDeathSkill.MODE_HEART_STOPPER) {
            LivingEntity target = target(instance, player);
            // The kill needs the full 400 ticks, a target that can still be found and an unbroken
            // channel; Float.MAX_VALUE damage is meant to kill in one hit.
            if (target != null && tick >= HEART_STOP_TICKS && !broken(instance)) {
                target.hurt(player.damageSources().indirectMagic(player, player), Float.MAX_VALUE);
                NewSkillSupport.send(player, target.getName().getString() + "'s heart stops.", ChatFormatting.DARK_PURPLE);
            } else {
                NewSkillSupport.send(player, "Your grip loosens.", ChatFormatting.GRAY);
            }
            // The stored target is cleared and the 120 cooldown is set whatever the outcome, so
            // even a loosened grip costs the full cooldown.
            instance.getOrCreateTag().remove(TARGET);
            instance.setCoolDown(120, mode);
        }
    }

    /** Notes when the holder was last hurt: that breaks a channel and delays the next checkpoint. */
    public static void onSkillDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float damage) {
        // Every hit is recorded, channel or not, so it both breaks a running channel and restarts
        // the ten-second calm needed before the checkpoint moves.
        instance.getOrCreateTag().putLong(LAST_HURT, entity.level().getGameTime());
    }

    private static void startChannel(ManasSkillInstance instance, ServerPlayer player) {
        instance.getOrCreateTag().putLong(CHANNEL_START, player.level().getGameTime());
        instance.markDirty();
    }

    private static boolean broken(ManasSkillInstance instance) {
        CompoundTag tag = instance.getOrCreateTag();
        // Without the contains check, a holder who was never hurt would read 0 ≥ 0 and count as
        // broken. Damage in the same tick the channel starts counts too: start 500 and hurt 500
        // gives broken.
        return tag.contains(LAST_HURT) && tag.getLong(LAST_HURT) >= tag.getLong(CHANNEL_START);
    }

    private static LivingEntity target(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        // The UUID is looked up only in the holder's current level, so a target in another
        // dimension reads as absent.
        Entity target = tag.hasUUID(TARGET) ? player.serverLevel().getEntity(tag.getUUID(TARGET)) : null;
        // A dead entity is treated the same as a missing one.
        return target instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    private static void saveCheckpoint(ServerPlayer player) {
        // Time is stored so tickSkill can measure the five minutes until the next move.
        CompoundTag checkpoint = NewSkillSupport.persisted(player, CHECKPOINT);
        checkpoint.putString("Dimension", player.level().dimension().location().toString());
        checkpoint.putDouble("X", player.getX());
        checkpoint.putDouble("Y", player.getY());
        checkpoint.putDouble("Z", player.getZ());
        checkpoint.putFloat("Health", player.getHealth());
        checkpoint.putLong("Time", player.level().getGameTime());
    }

    private static void returnToCheckpoint(ServerPlayer player) {
        CompoundTag checkpoint = player.getPersistentData().getCompound(PLAYER_PERSISTED).getCompound(CHECKPOINT);
        ServerLevel level = player.serverLevel();
        // The saved dimension id is matched against every loaded level; if none matches, the
        // player stays in their current level at the saved coordinates.
        for (ServerLevel candidate : player.getServer().getAllLevels()) {
            if (candidate.dimension().location().toString().equals(checkpoint.getString("Dimension"))) level = candidate;
        }
        player.removeAllEffects();
        player.clearFire();
        // At least 1 health is restored, so a checkpoint holding 0 health cannot leave the player
        // dead.
        player.setHealth(Math.max(1.0F, checkpoint.getFloat("Health")));
        // An empty relative-flag set makes the coordinates absolute, and the player's current
        // facing is kept.
        player.teleportTo(level, checkpoint.getDouble("X"), checkpoint.getDouble("Y"), checkpoint.getDouble("Z"), Set.of(), player.getYRot(), player.getXRot());
    }

    private static ManasSkillInstance skill(ServerPlayer player) {
        // Null when the player has not learned Return by Death.
        return SkillAPI.getSkillsFrom(player).getSkill(ModSkills.RETURN_BY_DEATH.getId()).orElse(null);
    }
}
