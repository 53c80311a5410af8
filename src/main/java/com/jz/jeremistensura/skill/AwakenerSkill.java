/*
 * Implements a unique skill whose state lives in the skill instance's NBT tag. Game-time
 * timestamps in that tag drive Battle Instinct stacks, Aura Reinforcement drain, Limit Break and
 * its Exhaustion, and the Second Wind survival reward. onTick advances these timers on the server
 * and re-derives five attribute modifiers from the tag every 5 ticks. The damage, damage-taken and
 * effect hooks read the same flags to scale physical damage both ways, add spiritual damage and
 * shorten three debuffs. Pressing a mode spends Aura or Magicule and sets tag entries that the
 * tick and damage hooks later consume. Public static helpers let callers elsewhere scale hunger
 * exhaustion and Battlewill Aura costs, and award mastery for kills.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.registry.ModSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraTags;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Unique skill Awakener with the modes Aura Reinforcement, Aura Strike and
 * Second Wind, plus Limit Break once the skill is fully mastered.
 * State is kept in ManasSkillInstance#getOrCreateTag.
 */
public final class AwakenerSkill extends Skill {
    /**
     * Mode indices double as the values passed to onPressed and getModeId; index 3 is only
     * reachable once getModes returns 4.
     */
    public static final int MODE_AURA_REINFORCEMENT = 0;
    public static final int MODE_AURA_STRIKE = 1;
    public static final int MODE_SECOND_WIND = 2;
    public static final int MODE_LIMIT_BREAK = 3;

    // Tunable constants
    public static final int BATTLE_INSTINCT_MAX = 5;
    /**
     * At 20 ticks per second both durations are 400 ticks, which is the 20 seconds quoted in the
     * chat messages.
     */
    public static final int LIMIT_BREAK_DURATION_TICKS = 20 * 20;
    public static final int EXHAUSTION_DURATION_TICKS = 20 * 20;
    /**
     * Share of maximum Aura drained every 60 ticks while Reinforcement is on; mastered holders pay
     * 80% of it, i.e. 0.04.
     */
    public static final double AURA_REINFORCEMENT_DRAIN_FRACTION = 0.05;
    /**
     * Unmastered Second Wind restore fractions; the mastered path uses inline values of 0.15 HP,
     * 0.20 SHP and 0.20 Aura instead.
     */
    public static final double SECOND_WIND_HP_FRACTION = 0.10;
    public static final double SECOND_WIND_SHP_FRACTION = 0.15;
    public static final double SECOND_WIND_AURA_FRACTION = 0.15;
    /**
     * Timestamp keys hold game ticks, and 0 (what getLong returns for a missing key) means unset,
     * so each check treats 0 as "no timer running".
     */
    private static final String TAG_REINFORCEMENT = "AwakenerAuraReinforcement";
    private static final String TAG_NEXT_REINFORCEMENT_DRAIN = "AwakenerNextReinforcementDrain";
    private static final String TAG_AURA_STRIKE_ARMED = "AwakenerAuraStrikeArmed";
    private static final String TAG_AURA_STRIKE_READY = "AwakenerAuraStrikeReady";
    private static final String TAG_BATTLE_INSTINCT = "AwakenerBattleInstinct";
    private static final String TAG_LAST_COMBAT = "AwakenerLastCombat";
    private static final String TAG_NEXT_INSTINCT = "AwakenerNextInstinct";
    private static final String TAG_LIMIT_BREAK_UNTIL = "AwakenerLimitBreakUntil";
    private static final String TAG_EXHAUSTION_UNTIL = "AwakenerExhaustionUntil";
    private static final String TAG_SECOND_WIND_PENDING = "AwakenerSecondWindPending";
    /**
     * Fixed modifier ids let replace and remove find this skill's modifier on each attribute, so
     * each attribute carries at most one of them.
     */
    private static final ResourceLocation BODY_ATTACK_SPEED = id("awakener_body_attack_speed");
    private static final ResourceLocation BODY_MOVE_SPEED = id("awakener_body_move_speed");
    private static final ResourceLocation BODY_KNOCKBACK = id("awakener_body_knockback");
    private static final ResourceLocation BODY_JUMP = id("awakener_body_jump");
    private static final ResourceLocation AURA_REGEN = id("awakener_aura_regen");

    public AwakenerSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return id("textures/skill/unique/awakener.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 100000.0;
    }

    @Override
    public int getMaxMastery() {
        return 1000;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Modes are never toggled through the framework; Reinforcement keeps its own on/off flag
        // in the tag.
        return false;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Limit Break is offered only once raw mastery reaches the cap of 1000; below that the
        // cycle has three modes.
        return instance.getMastery() >= getMaxMastery() ? 4 : 3;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // floorMod wraps in both directions, e.g. reversing from mode 0 with 3 modes gives -1 mod
        // 3 = 2.
        return Math.floorMod(currentMode + (reverse ? -1 : 1), getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_AURA_REINFORCEMENT -> "awakener.aura_reinforcement";
            case MODE_AURA_STRIKE -> "awakener.aura_strike";
            case MODE_SECOND_WIND -> "awakener.second_wind";
            case MODE_LIMIT_BREAK -> "awakener.limit_break";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Applies the passive modifiers at once instead of waiting up to 5 ticks for onTick.
        if (!entity.level().isClientSide()) refreshModifiers(instance, entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Strips all five modifiers before the framework forgets the skill, so no bonus outlives
        // it.
        clearModifiers(entity);
        super.onForgetSkill(instance, entity);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Only server-side players can trigger modes; other holders still receive the passive tick
        // and damage effects.
        if (!(entity instanceof ServerPlayer player) || entity.level().isClientSide()) return;
        switch (mode) {
            case MODE_AURA_REINFORCEMENT -> toggleAuraReinforcement(instance, player);
            case MODE_AURA_STRIKE -> armAuraStrike(instance, player);
            case MODE_SECOND_WIND -> useSecondWind(instance, player);
            case MODE_LIMIT_BREAK -> useLimitBreak(instance, player);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        // Every timer compares against this one game-time value, so all steps of a tick see the
        // same "now".
        long now = entity.level().getGameTime();
        tickBattleInstinct(instance, entity, now);
        tickAuraReinforcement(instance, entity, now);
        tickLimitBreak(instance, entity, now);
        tickSecondWindSurvival(instance, entity, now);
        // Modifiers follow tag changes with up to 5 ticks of lag; actions that change state
        // sharply call refreshModifiers directly.
        if (entity.tickCount % 5 == 0) refreshModifiers(instance, entity);
        // Regeneration runs every 20 ticks, i.e. once per second.
        if (entity.tickCount % 20 == 0) tickConstitution(instance, entity);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity user, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Non-physical or zero damage passes through untouched; all other hits also refresh the
        // combat timer.
        if (user.level().isClientSide() || !isPhysicalAttack(source) || amount.get() <= 0.0F) return true;
        boolean melee = isMelee(user, source);
        CompoundTag tag = instance.getOrCreateTag();
        markCombat(instance, user);
        boolean mastered = instance.isMastered(user);
        // Stacks are clamped to the current cap: 4 when unmastered, 5 when mastered.
        int stacks = Math.min(maxInstinct(instance, user), battleInstinct(tag));
        boolean reinforcement = tag.getBoolean(TAG_REINFORCEMENT);
        boolean limitBreak = limitBreakActive(tag, user.level().getGameTime());
        boolean exhausted = exhausted(tag, user.level().getGameTime());

        // Bonuses add before multiplying, e.g. unmastered, 3 stacks, Reinforcement on: 0.10 + 0.12
        // + 0.15 = 0.37, so 10 damage becomes 13.7; the 0.10 floor keeps the multiplier positive.
        double bonus = mastered ? 0.15 : 0.10;
        bonus += stacks * 0.04;
        if (reinforcement) bonus += 0.15;
        if (limitBreak) bonus += 0.25;
        if (exhausted) bonus -= 0.15;
        float physical = (float) (amount.get() * Math.max(0.10, 1.0 + bonus));

        // Only a melee hit consumes the primed strike; ranged physical hits leave it armed.
        boolean auraStrike = melee && tag.getBoolean(TAG_AURA_STRIKE_ARMED);
        if (auraStrike) {
            tag.putBoolean(TAG_AURA_STRIKE_ARMED, false);
            boolean maxInstinct = stacks >= maxInstinct(instance, user);
            // Example: 13.7 without full stacks gives 13.7 * 1.25 + 50 = 67.125, before the armor
            // compensation below raises it further.
            physical = physical * (maxInstinct ? 1.35F : 1.25F) + (mastered ? 75.0F : 50.0F);
            physical = compensateArmorPenetration(target, physical, maxInstinct ? 0.15 : 0.10);
            strongKnockback(user, target);
        }

        amount.set(physical);
        double extraShp = 0.0;
        // Spiritual damage is derived from the final physical value and taken directly off the
        // target's spiritual health, outside the damage amount; e.g. 67.125 with Reinforcement
        // unmastered adds 16.78 + 33.56.
        if (reinforcement && melee) extraShp += physical * (mastered ? 0.35 : 0.25);
        if (auraStrike) extraShp += physical * 0.50;
        if (extraShp > 0.0) damageSpiritual(target, extraShp);

        // Mastery comes only from melee hits, five times as much for an Aura Strike hit.
        if (melee) instance.addMasteryPoint(user, auraStrike ? 5.0 : 1.0);
        instance.markDirty();
        return true;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        if (entity.level().isClientSide() || amount.get() <= 0.0F) return true;
        CompoundTag tag = instance.getOrCreateTag();
        long now = entity.level().getGameTime();
        // Only damage from a living attacker counts as combat; falls or environmental damage do
        // not extend Battle Instinct.
        if (source.getEntity() instanceof LivingEntity) markCombat(instance, entity);
        // Any positive damage taken while Reinforcement is on grants mastery, using the
        // one-argument overload.
        if (tag.getBoolean(TAG_REINFORCEMENT)) instance.addMasteryPoint(entity);
        // Fall damage is cut by 30% and returns early, so the physical reductions below never
        // apply to it.
        if (source.is(DamageTypeTags.IS_FALL)) {
            double reduction = 0.30;
            amount.set((float) (amount.get() * (1.0 - reduction)));
            return true;
        }
        if (isPhysicalAttack(source)) {
            double multiplier = 1.0;
            // Multipliers compound, e.g. mastered Reinforcement plus Limit Break gives 0.80 * 0.90
            // = 0.72.
            if (tag.getBoolean(TAG_REINFORCEMENT)) multiplier *= instance.isMastered(entity) ? 0.80 : 0.85;
            if (limitBreakActive(tag, now)) multiplier *= 0.90;
            amount.set((float) (amount.get() * multiplier));
        }
        return true;
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        if (incoming == null) return true;
        // Only Poison, Weakness and Slowness are shortened; any other effect passes through as
        // given.
        if (!incoming.getEffect().equals(MobEffects.POISON)
                && !incoming.getEffect().equals(MobEffects.WEAKNESS)
                && !incoming.getEffect().equals(MobEffects.MOVEMENT_SLOWDOWN)) return true;
        double reduction = instance.isMastered(entity) ? 0.25 : 0.15;
        // Example: 200 ticks of Poison unmastered becomes round(200 * 0.85) = 170; the max keeps
        // at least 1 tick.
        int duration = Math.max(1, (int) Math.round(incoming.getDuration() * (1.0 - reduction)));
        effect.set(new MobEffectInstance(incoming.getEffect(), duration, incoming.getAmplifier(), incoming.isAmbient(), incoming.isVisible(), incoming.showIcon()));
        return true;
    }

    private static void toggleAuraReinforcement(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        // Enabling runs the drain at once, so the first Aura payment is taken on activation.
        boolean next = !tag.getBoolean(TAG_REINFORCEMENT);
        tag.putBoolean(TAG_REINFORCEMENT, next);
        if (next) {
            tickAuraReinforcement(instance, player, player.level().getGameTime());
            // If the drain just switched Reinforcement back off for lack of Aura, it already
            // refreshed modifiers and sent its own message, so the "enabled" message is skipped.
            if (!tag.getBoolean(TAG_REINFORCEMENT)) return;
        }
        instance.markDirty();
        refreshModifiers(instance, player);
        send(player, next ? "Aura Reinforcement enabled." : "Aura Reinforcement disabled.", next ? ChatFormatting.GOLD : ChatFormatting.GRAY);
    }

    private static void tickAuraReinforcement(ManasSkillInstance instance, LivingEntity entity, long now) {
        CompoundTag tag = instance.getOrCreateTag();
        if (!tag.getBoolean(TAG_REINFORCEMENT)) return;
        long next = tag.getLong(TAG_NEXT_REINFORCEMENT_DRAIN);
        // A stored 0 means no drain is scheduled, which makes the first drain after enabling
        // happen immediately.
        if (next > 0L && now < next) return;
        double fraction = instance.isMastered(entity) ? AURA_REINFORCEMENT_DRAIN_FRACTION * 0.8 : AURA_REINFORCEMENT_DRAIN_FRACTION;
        double cost = EnergyHelper.getMaxAura(entity) * fraction;
        var existence = TensuraStorages.getExistenceFrom(entity);
        // The small tolerance keeps rounding error from cancelling Reinforcement when Aura exactly
        // equals the cost.
        if (existence.getAura() + 0.001 < cost) {
            tag.putBoolean(TAG_REINFORCEMENT, false);
            // Clearing the schedule means the next enable pays immediately instead of getting a
            // free window.
            tag.putLong(TAG_NEXT_REINFORCEMENT_DRAIN, 0L);
            instance.markDirty();
            refreshModifiers(instance, entity);
            if (entity instanceof ServerPlayer player) send(player, "Aura Reinforcement ended: not enough Aura.", ChatFormatting.RED);
            return;
        }
        existence.setAura(Math.max(0.0, existence.getAura() - cost));
        existence.markDirty();
        // Subsequent drains come every 60 ticks (3 seconds) while the flag stays on.
        tag.putLong(TAG_NEXT_REINFORCEMENT_DRAIN, now + 60L);
        instance.markDirty();
    }

    private static void armAuraStrike(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();
        long ready = tag.getLong(TAG_AURA_STRIKE_READY);
        // An already-armed strike is a silent no-op, so pressing twice never charges twice.
        if (tag.getBoolean(TAG_AURA_STRIKE_ARMED)) return;
        if (ready > now) {
            send(player, "Aura Strike is still recovering.", ChatFormatting.RED);
            return;
        }
        var existence = TensuraStorages.getExistenceFrom(player);
        // 30000 * 0.90 = 27000 or * 0.85 = 25500, the figures quoted in the failure message.
        double auraCost = 30000.0 * (instance.isMastered(player) ? 0.85 : 0.90);
        if (existence.getAura() < auraCost) {
            send(player, "Aura Strike requires " + (instance.isMastered(player) ? "25,500" : "27,000") + " Aura after Aura Awakening.", ChatFormatting.RED);
            return;
        }
        existence.setAura(existence.getAura() - auraCost);
        existence.markDirty();
        tag.putBoolean(TAG_AURA_STRIKE_ARMED, true);
        // The recovery timer starts at arming, not at the hit: 80 ticks during Limit Break, else
        // 120 mastered or 160.
        tag.putLong(TAG_AURA_STRIKE_READY, now + (limitBreakActive(tag, now) ? 80L : (instance.isMastered(player) ? 120L : 160L)));
        instance.markDirty();
        send(player, "Aura Strike primed. Your next melee hit will be reinforced.", ChatFormatting.GOLD);
    }

    private static void useSecondWind(ManasSkillInstance instance, ServerPlayer player) {
        if (instance.onCoolDown(MODE_SECOND_WIND)) return;
        // Requires health strictly below 30% of maximum, e.g. under 6 of 20.
        if (player.getHealth() >= player.getMaxHealth() * 0.30F) {
            send(player, "Second Wind can only be used below 30% HP.", ChatFormatting.RED);
            return;
        }
        var existence = TensuraStorages.getExistenceFrom(player);
        boolean mastered = instance.isMastered(player);
        double auraCost = EnergyHelper.getMaxAura(player) * 0.50;
        // Both costs are checked before anything is deducted, so a failed use costs nothing.
        if (existence.getMagicule() < 50000.0 || existence.getAura() < auraCost) {
            send(player, "Second Wind requires 50,000 MP and 50% maximum Aura.", ChatFormatting.RED);
            return;
        }
        existence.setMagicule(existence.getMagicule() - 50000.0);
        existence.setAura(existence.getAura() - auraCost);
        // Example: 5 of 20 HP unmastered heals 2 to 7; the min keeps health at or under maximum.
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + player.getMaxHealth() * (float) (mastered ? 0.15 : SECOND_WIND_HP_FRACTION)));
        double maxShp = Math.max(0.0, player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        existence.setSpiritualHealth(Math.min(maxShp, existence.getSpiritualHealth() + maxShp * (mastered ? 0.20 : SECOND_WIND_SHP_FRACTION)));
        // The Aura restore is applied after paying half of maximum, so unmastered the net change
        // is -35% of maximum Aura.
        existence.setAura(Math.min(EnergyHelper.getMaxAura(player), existence.getAura() + EnergyHelper.getMaxAura(player) * (mastered ? 0.20 : SECOND_WIND_AURA_FRACTION)));
        existence.markDirty();
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.WEAKNESS);
        removeBleedingEffects(player);
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 0, false, true));
        CompoundTag tag = instance.getOrCreateTag();
        // Mastered users jump to 5 stacks; otherwise they gain 2, capped at 4.
        tag.putInt(TAG_BATTLE_INSTINCT, mastered ? BATTLE_INSTINCT_MAX : Math.min(maxInstinct(instance, player), battleInstinct(tag) + 2));
        // Marking combat now and scheduling the next stack 160 ticks ahead keeps the new stacks
        // from expiring straight away.
        tag.putLong(TAG_LAST_COMBAT, player.level().getGameTime());
        tag.putLong(TAG_NEXT_INSTINCT, player.level().getGameTime() + 160L);
        // tickSecondWindSurvival clears this flag and awards 10 mastery once 300 ticks pass
        // without combat.
        tag.putBoolean(TAG_SECOND_WIND_PENDING, true);
        instance.setCoolDown(180, MODE_SECOND_WIND);
        instance.markDirty();
        player.sendSystemMessage(Component.literal("[Awakener] Your body refuses to give out.").withStyle(ChatFormatting.GOLD));
    }

    private static void useLimitBreak(ManasSkillInstance instance, ServerPlayer player) {
        if (!instance.isMastered(player)) {
            send(player, "Limit Break requires full Awakener mastery.", ChatFormatting.RED);
            return;
        }
        // A cooldown blocks silently, as does an already running Limit Break below.
        if (instance.onCoolDown(MODE_LIMIT_BREAK)) return;
        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();
        if (limitBreakActive(tag, now)) return;
        if (exhausted(tag, now)) {
            send(player, "Limit Break cannot activate during Exhaustion.", ChatFormatting.RED);
            return;
        }
        var existence = TensuraStorages.getExistenceFrom(player);
        double cost = EnergyHelper.getMaxAura(player) * 0.50;
        if (existence.getAura() < cost) {
            send(player, "Limit Break requires 50% maximum Aura.", ChatFormatting.RED);
            return;
        }
        existence.setAura(existence.getAura() - cost);
        existence.markDirty();
        tag.putLong(TAG_LIMIT_BREAK_UNTIL, now + LIMIT_BREAK_DURATION_TICKS);
        // Activation starts from a clean Exhaustion timestamp; Exhaustion is set again only when
        // this Limit Break ends.
        tag.putLong(TAG_EXHAUSTION_UNTIL, 0L);
        // tickLimitBreak and tickBattleInstinct keep stacks pinned at 5 for the whole duration.
        tag.putInt(TAG_BATTLE_INSTINCT, BATTLE_INSTINCT_MAX);
        tag.putLong(TAG_LAST_COMBAT, now);
        instance.setCoolDown(300, MODE_LIMIT_BREAK);
        instance.markDirty();
        refreshModifiers(instance, player);
        send(player, "Limit Break activated for 20 seconds.", ChatFormatting.GOLD);
    }

    private static void tickLimitBreak(ManasSkillInstance instance, LivingEntity entity, long now) {
        CompoundTag tag = instance.getOrCreateTag();
        long until = tag.getLong(TAG_LIMIT_BREAK_UNTIL);
        // Zero means no Limit Break is running; resetting the timestamp to 0 at expiry makes the
        // end branch run once.
        if (until <= 0L) return;
        if (until > now) {
            if (tag.getInt(TAG_BATTLE_INSTINCT) != BATTLE_INSTINCT_MAX) {
                tag.putInt(TAG_BATTLE_INSTINCT, BATTLE_INSTINCT_MAX);
                instance.markDirty();
            }
            return;
        }
        tag.putLong(TAG_LIMIT_BREAK_UNTIL, 0L);
        // Marking combat at the end keeps the pinned 5 stacks alive until the normal expiry window
        // runs out after Limit Break.
        tag.putLong(TAG_LAST_COMBAT, now);
        tag.putLong(TAG_NEXT_INSTINCT, now + 160L);
        // Exhaustion then lasts 400 ticks, lowering damage dealt, movement and Aura regeneration.
        tag.putLong(TAG_EXHAUSTION_UNTIL, now + EXHAUSTION_DURATION_TICKS);
        instance.markDirty();
        refreshModifiers(instance, entity);
        if (entity instanceof ServerPlayer player) send(player, "Limit Break ended. Exhaustion applied for 20 seconds.", ChatFormatting.RED);
    }

    private static void tickConstitution(ManasSkillInstance instance, LivingEntity entity) {
        boolean mastered = instance.isMastered(entity);
        float hpRegen = mastered ? 2.0F : 1.0F;
        double shpRegen = mastered ? 4.0 : 2.0;
        // Dead (0 HP) and full-health entities are skipped; with a 20-tick cadence this heals 1 HP
        // per second, or 2 mastered.
        if (entity.getHealth() > 0.0F && entity.getHealth() < entity.getMaxHealth()) {
            entity.setHealth(Math.min(entity.getMaxHealth(), entity.getHealth() + hpRegen));
        }
        var existence = TensuraStorages.getExistenceFrom(entity);
        double maxShp = Math.max(0.0, entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        // Entities without spiritual health (maximum 0) are skipped.
        if (maxShp > 0.0 && existence.getSpiritualHealth() < maxShp) {
            existence.setSpiritualHealth(Math.min(maxShp, existence.getSpiritualHealth() + shpRegen));
            existence.markDirty();
        }
    }

    private static void markCombat(ManasSkillInstance instance, LivingEntity entity) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = entity.level().getGameTime();
        long previousCombat = tag.getLong(TAG_LAST_COMBAT);
        tag.putLong(TAG_LAST_COMBAT, now);
        // The next stack is rescheduled only when no timer exists or more than 100 ticks passed
        // since the previous combat, so steady fighting does not keep pushing the gain back.
        if (tag.getLong(TAG_NEXT_INSTINCT) <= 0L || now - previousCombat > 100L) tag.putLong(TAG_NEXT_INSTINCT, now + 160L);
        instance.markDirty();
    }

    private static void tickBattleInstinct(ManasSkillInstance instance, LivingEntity entity, long now) {
        CompoundTag tag = instance.getOrCreateTag();
        if (limitBreakActive(tag, now)) {
            if (tag.getInt(TAG_BATTLE_INSTINCT) != BATTLE_INSTINCT_MAX) {
                tag.putInt(TAG_BATTLE_INSTINCT, BATTLE_INSTINCT_MAX);
                instance.markDirty();
            }
            return;
        }
        long last = tag.getLong(TAG_LAST_COMBAT);
        // With no combat for over 240 ticks (400 mastered), stacks and their schedule reset to
        // zero.
        long expiry = instance.isMastered(entity) ? 400L : 240L;
        if (last <= 0L || now - last > expiry) {
            boolean changed = false;
            if (tag.getInt(TAG_BATTLE_INSTINCT) != 0) { tag.putInt(TAG_BATTLE_INSTINCT, 0); changed = true; }
            if (tag.getLong(TAG_NEXT_INSTINCT) != 0L) { tag.putLong(TAG_NEXT_INSTINCT, 0L); changed = true; }
            if (changed) instance.markDirty();
            return;
        }
        long next = tag.getLong(TAG_NEXT_INSTINCT);
        // Stacks grow only while the last combat is within 100 ticks; between 100 ticks and expiry
        // they hold. Example: hit at 1000 schedules 1160, a hit at 1080 keeps it, and at 1160 (80
        // ticks since combat) a stack is added and 1320 is scheduled.
        if (next <= 0L || now < next || now - last > 100L) return;
        int current = battleInstinct(tag);
        // At the cap the schedule still advances, so no gain is queued up.
        if (current < maxInstinct(instance, entity)) tag.putInt(TAG_BATTLE_INSTINCT, current + 1);
        tag.putLong(TAG_NEXT_INSTINCT, now + 160L);
        instance.markDirty();
    }

    private static void tickSecondWindSurvival(ManasSkillInstance instance, LivingEntity entity, long now) {
        CompoundTag tag = instance.getOrCreateTag();
        if (!tag.getBoolean(TAG_SECOND_WIND_PENDING)) return;
        long last = tag.getLong(TAG_LAST_COMBAT);
        // Requires staying alive for 300 ticks (15 seconds) after the last combat.
        if (last > 0L && now - last >= 300L && entity.isAlive()) {
            tag.putBoolean(TAG_SECOND_WIND_PENDING, false);
            instance.addMasteryPoint(entity, 10.0);
            instance.markDirty();
        }
    }

    private static void refreshModifiers(ManasSkillInstance instance, LivingEntity entity) {
        CompoundTag tag = instance.getOrCreateTag();
        boolean mastered = instance.isMastered(entity);
        long now = entity.level().getGameTime();
        int stacks = Math.min(maxInstinct(instance, entity), battleInstinct(tag));
        boolean reinforcement = tag.getBoolean(TAG_REINFORCEMENT);
        boolean limit = limitBreakActive(tag, now);
        boolean exhaustion = exhausted(tag, now);
        // Example: unmastered with 2 stacks gives 0.10 + 0.08 = 0.18, i.e. +18% attack speed as a
        // total multiplier.
        double attackSpeed = (mastered ? 0.15 : 0.10) + stacks * 0.04 + (limit ? 0.20 : 0.0);
        // Exhaustion can make this negative, e.g. unmastered, no stacks, no other flags: 0.10 -
        // 0.15 = -0.05.
        double movement = (mastered ? 0.15 : 0.10) + stacks * 0.04 + (reinforcement ? 0.10 : 0.0) + (limit ? 0.20 : 0.0) - (exhaustion ? 0.15 : 0.0);
        double knockback = (mastered ? 0.20 : 0.10) + (reinforcement ? 0.20 : 0.0);
        // Jump strength is a launch velocity and jump height grows with its square, so sqrt(1.10)
        // - 1 ≈ 0.049 gives roughly 10% more height.
        double jump = Math.sqrt(1.0 + (mastered ? 0.15 : 0.10)) - 1.0;
        var existence = TensuraStorages.getExistenceFrom(entity);
        // The floor of 1 keeps the 20% threshold meaningful when maximum Aura is 0.
        double maxAura = Math.max(1.0, EnergyHelper.getMaxAura(entity));
        // Below 20% Aura regeneration is boosted more, e.g. mastered in Limit Break: 0.60 + 0.50 =
        // 1.10.
        double auraRegen = existence.getAura() < maxAura * 0.20 ? (mastered ? 0.60 : 0.40) : (mastered ? 0.40 : 0.35);
        if (limit) auraRegen += 0.50;
        if (exhaustion) auraRegen -= 0.30;
        replace(entity.getAttribute(Attributes.ATTACK_SPEED), BODY_ATTACK_SPEED, attackSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        replace(entity.getAttribute(Attributes.MOVEMENT_SPEED), BODY_MOVE_SPEED, movement, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        replace(entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE), BODY_KNOCKBACK, knockback, AttributeModifier.Operation.ADD_VALUE);
        replace(entity.getAttribute(Attributes.JUMP_STRENGTH), BODY_JUMP, jump, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        replace(entity.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER), AURA_REGEN, auraRegen, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void clearModifiers(LivingEntity entity) {
        remove(entity.getAttribute(Attributes.ATTACK_SPEED), BODY_ATTACK_SPEED);
        remove(entity.getAttribute(Attributes.MOVEMENT_SPEED), BODY_MOVE_SPEED);
        remove(entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE), BODY_KNOCKBACK);
        remove(entity.getAttribute(Attributes.JUMP_STRENGTH), BODY_JUMP);
        remove(entity.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER), AURA_REGEN);
    }

    private static void replace(AttributeInstance attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        AttributeModifier current = attribute.getModifier(id);
        // An identical modifier is left in place, so refreshing every 5 ticks does not churn the
        // attribute.
        if (current != null && current.operation() == operation && Math.abs(current.amount() - amount) < 1.0E-6) return;
        if (current != null) attribute.removeModifier(id);
        // A near-zero amount removes the modifier without re-adding it; transient modifiers are
        // not saved with the entity, so they are re-applied on learn and by the tick refresh.
        if (Math.abs(amount) > 1.0E-6) attribute.addTransientModifier(new AttributeModifier(id, amount, operation));
    }

    private static void remove(AttributeInstance attribute, ResourceLocation id) {
        if (attribute != null && attribute.getModifier(id) != null) attribute.removeModifier(id);
    }

    private static boolean isMelee(LivingEntity user, DamageSource source) {
        // Melee means both the causing and the direct entity are the user; a projectile has a
        // different direct entity.
        return source != null && source.getEntity() == user && source.getDirectEntity() == user;
    }

    private static boolean isPhysicalAttack(DamageSource source) {
        return source != null && source.is(TensuraTags.DamageTypes.IS_PHYSICAL);
    }

    private static int maxInstinct(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? BATTLE_INSTINCT_MAX : BATTLE_INSTINCT_MAX - 1;
    }

    private static int battleInstinct(CompoundTag tag) {
        // Clamps stored values into 0..5, so out-of-range tag data cannot inflate bonuses.
        return Math.max(0, Math.min(BATTLE_INSTINCT_MAX, tag.getInt(TAG_BATTLE_INSTINCT)));
    }

    private static boolean limitBreakActive(CompoundTag tag, long now) {
        return tag.getLong(TAG_LIMIT_BREAK_UNTIL) > now;
    }

    private static boolean exhausted(CompoundTag tag, long now) {
        return tag.getLong(TAG_EXHAUSTION_UNTIL) > now;
    }

    private static void damageSpiritual(LivingEntity target, double amount) {
        if (amount <= 0.0) return;
        var existence = TensuraStorages.getExistenceFrom(target);
        if (existence.getSpiritualHealth() <= 0.0) return;
        existence.setSpiritualHealth(Math.max(0.0, existence.getSpiritualHealth() - amount));
        existence.markDirty();
    }

    private static float compensateArmorPenetration(LivingEntity target, float rawDamage, double penetration) {
        // Without armor or penetration the damage is unchanged.
        double armor = Math.max(0.0, target.getArmorValue());
        if (armor <= 0.0 || penetration <= 0.0) return rawDamage;
        double toughness = Math.max(0.0, target.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        // Target result: what rawDamage would deal if the penetration share of armor were ignored.
        double desired = rawDamage * armorSurvivalFactor(rawDamage, armor * (1.0 - penetration), toughness);
        double low = rawDamage;
        double high = rawDamage * 5.0;
        // Bisection over [raw, 5 * raw] finds the raw damage that yields that result against full
        // armor; 32 halvings give ample precision, and the result never exceeds 5 times the input.
        for (int i = 0; i < 32; i++) {
            double candidate = (low + high) * 0.5;
            if (candidate * armorSurvivalFactor(candidate, armor, toughness) < desired) low = candidate;
            else high = candidate;
        }
        return (float) ((low + high) * 0.5);
    }

    private static double armorSurvivalFactor(double damage, double armor, double toughness) {
        // Follows the vanilla armor formula: effective armor = clamp(armor - damage / (2 +
        // toughness / 4), armor / 5, 20), reducing damage by effective / 25.
        double f = 2.0 + toughness / 4.0;
        double effective = Math.max(armor * 0.20, Math.min(20.0, armor - damage / f));
        return Math.max(0.20, 1.0 - effective / 25.0);
    }

    private static void strongKnockback(LivingEntity user, LivingEntity target) {
        double x = user.getX() - target.getX();
        double z = user.getZ() - target.getZ();
        // Coincident positions would give a zero direction, so z = 1 supplies a fallback.
        if (x * x + z * z < 1.0E-4) z = 1.0;
        // Knockback pushes the target opposite to the given vector, i.e. away from the user, at
        // strength 1.5.
        target.knockback(1.5, x, z);
    }

    private static void removeBleedingEffects(ServerPlayer player) {
        // Iterates a copy because removeEffect changes the active-effect collection.
        for (MobEffectInstance active : new ArrayList<>(player.getActiveEffects())) {
            // Matches any effect from any namespace whose registry path contains "bleed".
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(active.getEffect().value());
            if (id != null && id.getPath().toLowerCase(Locale.ROOT).contains("bleed")) player.removeEffect(active.getEffect());
        }
    }

    public static void onHigherEpKill(ServerPlayer killer, LivingEntity victim) {
        // Ignores self-kills, null victims and dead killers.
        if (killer == victim || victim == null || !killer.isAlive()) return;
        Optional<ManasSkillInstance> maybe = SkillAPI.getSkillsFrom(killer).getSkill(ModSkills.AWAKENER.get());
        if (maybe.isEmpty()) return;
        // Mastery is awarded only when the victim's maximum EP is strictly higher than the
        // killer's.
        if (EnergyHelper.getMaxEP(victim) > EnergyHelper.getMaxEP(killer)) maybe.get().addMasteryPoint(killer, 10.0);
    }

    public static boolean hasSkill(LivingEntity entity) {
        return entity != null && SkillAPI.getSkillsFrom(entity).getSkill(ModSkills.AWAKENER.get()).isPresent();
    }

    public static float adjustHungerExhaustion(LivingEntity entity, float amount) {
        // Holders take 20% less hunger exhaustion; a null entity or non-holder gets the amount
        // unchanged.
        Optional<ManasSkillInstance> maybe = entity == null ? Optional.empty() : SkillAPI.getSkillsFrom(entity).getSkill(ModSkills.AWAKENER.get());
        if (maybe.isEmpty()) return amount;
        return amount * 0.80F;
    }

    /**
     * Lowers an Aura cost for holders of Awakener, but only when the call
     * comes from a Battlewill ability class (detected via the current stack trace).
     */
    public static double adjustBattlewillAuraCost(LivingEntity entity, double amount) {
        // Non-positive amounts and entities without the skill return unchanged before the stack
        // walk.
        if (amount <= 0.0 || !hasSkill(entity)) return amount;
        boolean battlewill = false;
        // Any frame of the current thread in that package qualifies, however deep in the stack.
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().startsWith("io.github.manasmods.tensura.ability.battlewill.")) { battlewill = true; break; }
        }
        if (!battlewill) return amount;
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(entity).getSkill(ModSkills.AWAKENER.get());
        // Battlewill costs drop by 10%, or 15% when mastered.
        return amount * (instance.isPresent() && instance.get().isMastered(entity) ? 0.85 : 0.90);
    }

    private static void send(ServerPlayer player, String message, ChatFormatting color) {
        // Every message carries the "[Awakener]" prefix in the given color.
        player.sendSystemMessage(Component.literal("[Awakener] " + message).withStyle(color));
    }

    private static ResourceLocation id(String path) {
        // Shared namespace for the modifier ids and the skill icon path.
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", path);
    }
}
