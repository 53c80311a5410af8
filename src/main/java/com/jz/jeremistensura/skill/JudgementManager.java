/*
 * Carries out the attacks of Judgement and Last Judgement. Each use that needs targets looks them
 * up first and charges magicules only once some are found, so a miss costs nothing. It then deals
 * damage through `strike` and finishes in `done`, which sets that mode's cooldown and adds
 * mastery. Static state is shared across players: `INTERNAL` marks targets while `strike` hurts
 * them, and `DODGING_UNTIL` and `BONE_WALLS` feed a damage listener that cancels incoming blows.
 * `QTES` holds one pending key prompt per player from `useFinalCorridor` until `handleQteAnswer`
 * takes it. `init` registers the listeners once, and a server stop clears the dodge, wall and
 * prompt state.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.network.HubNetwork;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Judgement and Last Judgement. Each attack pays its magicules here (the skills name no cost) and sets its own
 * cooldown; {@code last} is Last Judgement's stronger form.
 */
public final class JudgementManager {
    /**
     * `serial` ties an answer to this exact prompt, `key` is 0–3, `deadline` is the last game tick
     * an answer counts, and `last` selects the stronger damage formula.
     */
    private record Qte(int serial, int key, UUID target, long deadline, boolean last) {}

    private static final Set<UUID> INTERNAL = ConcurrentHashMap.newKeySet();
    /**
     * Stores the last game tick, inclusive, on which a dodge still holds. Expired entries stay
     * until overwritten or cleared on stop.
     */
    private static final Map<UUID, Long> DODGING_UNTIL = new ConcurrentHashMap<>();
    /**
     * Players whose held bone wall is up; `stopHeldBoneWall` removes them.
     */
    private static final Set<UUID> BONE_WALLS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Qte> QTES = new ConcurrentHashMap<>();
    /**
     * 40 ticks, two seconds at the normal 20 ticks per second. The same number is sent to the
     * client and added to the deadline.
     */
    private static final int QTE_TICKS = 40;
    /**
     * Bumped for every corridor prompt, so an answer carrying an older serial is ignored.
     */
    private static int nextSerial;
    private static boolean initialized;

    private JudgementManager() {}

    public static void init() {
        if (initialized) return;
        initialized = true;
        // Defaulting to `Long.MIN_VALUE` means an entity that never dodged is never treated as
        // dodging. Example: a plain dodge at tick 1000 stores 1010, so damage at tick 1010 is
        // cancelled and damage at 1011 lands.
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, event -> {
            LivingEntity entity = event.getEntity();
            boolean dodging = DODGING_UNTIL.getOrDefault(entity.getUUID(), Long.MIN_VALUE) >= entity.level().getGameTime();
            if (!dodging && !BONE_WALLS.contains(entity.getUUID())) return;
            event.setCanceled(true);
            // Only players get the notice, and it goes to the action bar rather than chat.
            if (entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal(dodging ? "MISS" : "Your bone wall takes the blow.").withStyle(ChatFormatting.AQUA), true);
            }
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> {
            DODGING_UNTIL.clear();
            BONE_WALLS.clear();
            QTES.clear();
        });
    }

    /** True while this manager itself is hurting the target, so that its own blows are not modified again. */
    public static boolean isInternalDamage(LivingEntity target) {
        // True only during `strike`'s `hurt` call for that target, since `strike` adds and removes
        // the UUID around it.
        return INTERNAL.contains(target.getUUID());
    }

    /** While the skill is toggled on, blows carry Karma: more damage and a withering that lingers. */
    public static float modifyOutgoing(ManasSkillInstance instance, LivingEntity user, LivingEntity target, float amount, boolean last) {
        // An untoggled skill returns the amount unchanged and applies no effect. Toggled, a
        // 10-damage blow becomes 12, or 15 for Last Judgement, and the target gets 60 ticks of
        // Wither at amplifier 0 or 1.
        if (!instance.isToggled()) return amount;
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, last ? 1 : 0), user);
        return amount * (last ? 1.5F : 1.2F);
    }

    /** A bone spear at the target; charging it (sneak, then release) adds up to 14 damage. */
    public static void useBoneSpear(ManasSkillInstance instance, ServerPlayer player, int ticksHeld) {
        LivingEntity target = NewSkillSupport.target(player, 24.0D);
        if (target == null) {
            NewSkillSupport.send(player, "No target within 24 blocks for the bone spear.", ChatFormatting.RED);
            return;
        }
        if (!NewSkillSupport.consumeMagicules(player, 2_000.0D)) return;
        NewSkillSupport.lineParticles(player, player.distanceTo(target), ParticleTypes.CRIT);
        // Float division: 20 ticks held adds 5, giving 11 damage. The 14 cap is reached at 56
        // ticks, giving 20.
        strike(player, target, 6.0F + Math.min(14.0F, ticksHeld / 4.0F));
        done(instance, player, JudgementSkill.MODE_BONE_SPEAR, 1);
    }

    /** The target's soul turns blue: heavy, slammed down and slowed. Last Judgement turns every enemy within 12 blocks. */
    public static void useBlueSoul(ManasSkillInstance instance, ServerPlayer player, boolean last) {
        // `single` turns the nullable lookup into an empty or one-element list, so both forms
        // share the empty check.
        List<LivingEntity> targets = last ? NewSkillSupport.enemies(player, 12.0D) : single(NewSkillSupport.target(player, 20.0D));
        if (targets.isEmpty()) {
            NewSkillSupport.send(player, "No soul within reach to turn blue.", ChatFormatting.RED);
            return;
        }
        if (!NewSkillSupport.consumeMagicules(player, last ? 20_000.0D : 8_000.0D)) return;
        for (LivingEntity target : targets) {
            // Replaces the target's whole velocity with a straight drop of 2 blocks per tick.
            target.setDeltaMovement(0.0D, -2.0D, 0.0D);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 3), player);
            strike(player, target, last ? 8.0F : 4.0F);
        }
        // One target reads "1 soul turns blue."; three read "3 souls turn blue."
        NewSkillSupport.send(player, targets.size() + " soul" + (targets.size() == 1 ? " turns" : "s turn") + " blue.", ChatFormatting.BLUE);
        done(instance, player, JudgementSkill.MODE_BLUE_SOUL, 8);
    }

    /** A beam along the player's look; Last Judgement fires an array at every enemy within 16 blocks. */
    public static void useGasterBlaster(ManasSkillInstance instance, ServerPlayer player, boolean last) {
        // `inBeam` keeps enemies within 24 blocks that lie close to the player's look ray.
        List<LivingEntity> targets = last ? NewSkillSupport.enemies(player, 16.0D) : inBeam(player, 24.0D);
        if (targets.isEmpty()) {
            NewSkillSupport.send(player, "The blaster finds no one to fire at.", ChatFormatting.RED);
            return;
        }
        if (!NewSkillSupport.consumeMagicules(player, last ? 40_000.0D : 15_000.0D)) return;
        // The particle line is drawn the full 24 blocks whatever was hit, in either form.
        NewSkillSupport.lineParticles(player, 24.0D, ParticleTypes.END_ROD);
        for (LivingEntity target : targets) strike(player, target, last ? 20.0F : 12.0F);
        NewSkillSupport.send(player, "Gaster Blaster hits " + targets.size() + ".", ChatFormatting.AQUA);
        done(instance, player, JudgementSkill.MODE_GASTER_BLASTER, last ? 10 : 6);
    }

    /** Judgement steps three blocks aside; Last Judgement's shortcut goes further the longer it is held. Blows miss meanwhile. */
    public static void useDodge(ManasSkillInstance instance, ServerPlayer player, int ticksHeld, boolean last) {
        // A dodge needs no target, so magicules are paid up front.
        if (!NewSkillSupport.consumeMagicules(player, last ? 3_000.0D : 1_000.0D)) return;
        // Drops the vertical part of the look so the step stays level.
        Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D).normalize();
        // The plain step is a quarter turn from the look: facing +Z gives (3, 0, 0). The shortcut
        // runs forward 4 + ticks/5 blocks, so 30 ticks gives 10 blocks, capped at 16 from 60
        // ticks.
        Vec3 step = last ? look.scale(Math.min(16.0D, 4.0D + ticksHeld / 5.0D)) : new Vec3(look.z, 0.0D, -look.x).scale(3.0D);
        // Y is kept, so the step is purely horizontal.
        player.teleportTo(player.getX() + step.x, player.getY(), player.getZ() + step.z);
        // Opens a 10-tick dodge window, or 20 for the shortcut, that the damage listener reads.
        DODGING_UNTIL.put(player.getUUID(), player.level().getGameTime() + (last ? 20L : 10L));
        player.displayClientMessage(Component.literal(last ? "Shortcut." : "Dodged.").withStyle(ChatFormatting.AQUA), true);
        done(instance, player, JudgementSkill.MODE_DODGE, 3);
    }

    /** Enemies within 10 blocks are flung upward; Last Judgement's sentence reaches 16 blocks and also hurts and slows. */
    public static void useGravity(ManasSkillInstance instance, ServerPlayer player, int ticksHeld, boolean last) {
        List<LivingEntity> targets = NewSkillSupport.enemies(player, last ? 16.0D : 10.0D);
        if (targets.isEmpty()) {
            NewSkillSupport.send(player, "No one nearby to flip.", ChatFormatting.RED);
            return;
        }
        if (!NewSkillSupport.consumeMagicules(player, last ? 30_000.0D : 10_000.0D)) return;
        for (LivingEntity target : targets) {
            // Launches at 1.5 blocks per tick upward, then Levitation II for 40 ticks keeps the
            // target rising.
            target.setDeltaMovement(0.0D, 1.5D, 0.0D);
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 1), player);
            // Only the stronger form adds Slowness III and 10 damage.
            if (last) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2), player);
                strike(player, target, 10.0F);
            }
        }
        NewSkillSupport.send(player, "Gravity flips under " + targets.size() + ".", ChatFormatting.BLUE);
        done(instance, player, JudgementSkill.MODE_GRAVITY_FLIP, last ? 15 : 10);
    }

    /** The corridor: a cutscene, then a key to press in time (the QTE); the right key lands the judgement. */
    public static void useFinalCorridor(ManasSkillInstance instance, ServerPlayer player, boolean last) {
        LivingEntity target = NewSkillSupport.target(player, 24.0D);
        if (target == null) {
            NewSkillSupport.send(player, "No one within 24 blocks to judge.", ChatFormatting.RED);
            return;
        }
        if (!NewSkillSupport.consumeMagicules(player, last ? 120_000.0D : 50_000.0D)) return;
        // Serial and key are fixed before anything is sent, so the stored prompt and the client's
        // prompt agree.
        int serial = ++nextSerial;
        int key = player.getRandom().nextInt(4);
        // Replaces any pending prompt for this player; only the newest can be answered.
        QTES.put(player.getUUID(), new Qte(serial, key, target.getUUID(), player.level().getGameTime() + QTE_TICKS, last));
        HubNetwork.sendJudgementCutscene(player, last ? 1 : 0, 60, last ? "The Last Corridor" : "The Final Corridor");
        HubNetwork.sendJudgementQte(player, serial, key, QTE_TICKS);
        NewSkillSupport.send(player, "The corridor falls silent around " + target.getName().getString() + ". Press the key shown!", ChatFormatting.GOLD);
        // The cooldown starts when the prompt is sent, whatever the answer turns out to be.
        done(instance, player, last ? LastJudgementSkill.MODE_FINAL_CORRIDOR : JudgementSkill.MODE_FINAL_CORRIDOR, last ? 120 : 60);
    }

    public static void handleQteAnswer(ServerPlayer player, int serial, int pressedKey) {
        Qte qte = QTES.get(player.getUUID());
        // An unknown or stale serial is ignored and leaves the current prompt in place.
        if (qte == null || qte.serial() != serial) return;
        // Removed before the checks, so a prompt is settled by its first matching answer, even a
        // late or wrong one.
        QTES.remove(player.getUUID());
        // Looked up in the player's current level, so a target in another level is not found and
        // counts as gone.
        Entity found = player.serverLevel().getEntity(qte.target());
        // Lateness is checked first, then the key, then the target. A prompt made at tick 500 has
        // deadline 540: an answer at 540 counts, one at 541 is too slow.
        if (player.level().getGameTime() > qte.deadline()) {
            NewSkillSupport.send(player, "Too slow. The judgement passes.", ChatFormatting.GRAY);
        } else if (pressedKey != qte.key()) {
            NewSkillSupport.send(player, "Wrong move. The judgement misses.", ChatFormatting.GRAY);
        } else if (!(found instanceof LivingEntity target) || !target.isAlive()) {
            NewSkillSupport.send(player, "Your target has left the corridor.", ChatFormatting.GRAY);
        } else {
            // A target with 100 max health takes 20 + 20 = 40, or 40 + 40 = 80 from Last
            // Judgement.
            strike(player, target, qte.last() ? 40.0F + target.getMaxHealth() * 0.4F : 20.0F + target.getMaxHealth() * 0.2F);
            NewSkillSupport.send(player, "Judgement delivered to " + target.getName().getString() + ".", ChatFormatting.GOLD);
        }
    }

    /** Every enemy within 16 blocks is struck hard and withers. */
    public static void useNoMercy(ManasSkillInstance instance, ServerPlayer player) {
        List<LivingEntity> targets = NewSkillSupport.enemies(player, 16.0D);
        if (targets.isEmpty()) {
            NewSkillSupport.send(player, "There is no one here to show no mercy to.", ChatFormatting.RED);
            return;
        }
        if (!NewSkillSupport.consumeMagicules(player, 150_000.0D)) return;
        for (LivingEntity target : targets) {
            // 30 plus a quarter of max health: a 20-health target takes 35. Wither II then lasts
            // 200 ticks.
            strike(player, target, 30.0F + target.getMaxHealth() * 0.25F);
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), player);
        }
        NewSkillSupport.send(player, "No mercy: " + targets.size() + " struck.", ChatFormatting.DARK_RED);
        done(instance, player, LastJudgementSkill.MODE_NO_MERCY, 180);
    }

    /**
     * Held for ten ticks without sneaking: a bone wall rises and blocks every blow until released (returns true).
     * Otherwise bones erupt under enemies within 8 blocks, further the longer the key was held.
     */
    public static boolean useBoneDominion(ManasSkillInstance instance, ServerPlayer player, int ticksHeld) {
        // The wall rises only when exactly 10 ticks were held without sneaking; 11 ticks, or
        // sneaking, erupts instead. The eruption radius uses integer division: 35 ticks gives 8 +
        // 3 = 11 blocks, capped at 16 from 80 ticks.
        boolean wall = ticksHeld == 10 && !player.isShiftKeyDown();
        List<LivingEntity> targets = NewSkillSupport.enemies(player, wall ? 5.0D : 8.0D + Math.min(8, ticksHeld / 10));
        // The wall goes up even with no enemies near; only the eruption needs a target.
        if (!wall && targets.isEmpty()) {
            NewSkillSupport.send(player, "No enemy stands on your bones.", ChatFormatting.RED);
            return false;
        }
        if (!NewSkillSupport.consumeMagicules(player, 60_000.0D)) return false;
        for (LivingEntity target : targets) {
            if (wall) {
                // Pushes each enemy within 5 blocks away from the player.
                target.knockback(1.5D, player.getX() - target.getX(), player.getZ() - target.getZ());
            } else {
                strike(player, target, 15.0F);
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), player);
            }
        }
        // The wall is recorded only after payment. Returning true tells the caller the wall must
        // later be ended with `stopHeldBoneWall`.
        if (wall) BONE_WALLS.add(player.getUUID());
        NewSkillSupport.send(player, wall ? "A wall of bones rises around you." : "Bones erupt under " + targets.size() + ".", ChatFormatting.WHITE);
        done(instance, player, LastJudgementSkill.MODE_BONE_DOMINION, 20);
        return wall;
    }

    public static void stopHeldBoneWall(ServerPlayer player) {
        // The message shows only when a wall was actually up, so repeated releases stay silent.
        if (BONE_WALLS.remove(player.getUUID())) NewSkillSupport.send(player, "The bone wall crumbles.", ChatFormatting.GRAY);
    }

    private static void strike(ServerPlayer player, LivingEntity target, float amount) {
        // The `finally` clears the mark even if `hurt` throws, so a target is never left flagged
        // as internal.
        INTERNAL.add(target.getUUID());
        try {
            target.hurt(player.damageSources().indirectMagic(player, player), amount);
        } finally {
            INTERNAL.remove(target.getUUID());
        }
    }

    private static void done(ManasSkillInstance instance, ServerPlayer player, int mode, int cooldownSeconds) {
        // The cooldown applies only to the given mode.
        instance.setCoolDown(cooldownSeconds, mode);
        instance.addMasteryPoint(player);
    }

    private static List<LivingEntity> single(LivingEntity target) {
        return target == null ? List.of() : List.of(target);
    }

    /**
     * `look` is a unit vector, so `along` is the distance down the ray and the rest is the
     * sideways offset. A target centre 10 blocks ahead and 1 block aside is hit. Anything level
     * with or behind the eye (`along` ≤ 0) is skipped.
     */
    private static List<LivingEntity> inBeam(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        return NewSkillSupport.enemies(player, range).stream().filter(target -> {
            Vec3 to = target.getBoundingBox().getCenter().subtract(eye);
            double along = to.dot(look);
            return along > 0.0D && to.subtract(look.scale(along)).length() <= 1.5D;
        }).toList();
    }
}
