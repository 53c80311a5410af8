/*
 * Defines a six-mode unique skill whose press and release events are sent to JudgementManager
 * according to the current mode index. The skill's own instance-tag state is a single mode-switch
 * timestamp. Cycling modes through nextMode records the current game time, and onPressed refuses
 * to act within two ticks of that stamp. Outgoing damage dealt by the holder goes through
 * JudgementManager.modifyOutgoing with its last argument false. Bone Spear is the one mode split
 * across press and release, and which path runs depends on whether the player is sneaking.
 */
package com.jz.jeremistensura.skill;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class JudgementSkill extends Skill {
    /**
     * Mode indices must stay contiguous from 0 because nextMode wraps with floorMod over getModes,
     * which returns 6, and getModeId and onPressed switch on these same values.
     */
    public static final int MODE_BONE_SPEAR = 0;
    public static final int MODE_BLUE_SOUL = 1;
    public static final int MODE_GASTER_BLASTER = 2;
    public static final int MODE_DODGE = 3;
    public static final int MODE_GRAVITY_FLIP = 4;
    public static final int MODE_FINAL_CORRIDOR = 5;

    /**
     * Instance-tag key holding the game time of the last mode switch, read by onPressed to ignore
     * presses right after a switch.
     */
    private static final String TAG_LAST_SWITCH = "JudgementLastSwitch";
    private static final ResourceLocation ONE_HP_HEALTH = id(
        "judgement_one_hp_health");
    private static final ResourceLocation ONE_HP_SHP = id(
        "judgement_one_hp_shp");

    /**
     * Both held modifiers use ADD_MULTIPLIED_TOTAL, which scales the final value by one plus the
     * amount: -0.80 turns 20 max health into 4, and -0.50 halves maximum spiritual health.
     */
    public JudgementSkill() {
        super(SkillType.UNIQUE);
        addHeldAttributeModifier(Attributes.MAX_HEALTH, ONE_HP_HEALTH, -0.80D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addHeldAttributeModifier(
            TensuraAttributes.MAX_SPIRITUAL_HEALTH, ONE_HP_SHP, -0.50D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return id("textures/skill/unique/judgement.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 70000D;
    }

    @Override
    public int getMaxMastery() {
        return 1000;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance,
        LivingEntity entity) {
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 6;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance,
        int currentMode, boolean reverse) {
        // The stamp is written before the new mode is computed, and markDirty flags the instance
        // so the tag change is kept. floorMod keeps the result in 0..5, so reversing from 0 gives
        // -1 mod 6 = 5 and advancing from 5 gives 0.
        instance.getOrCreateTag().putLong(TAG_LAST_SWITCH,
            entity.level().getGameTime());
        instance.markDirty();
        return Math.floorMod(currentMode + (reverse ? -1 : 1),
            getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
        case MODE_BONE_SPEAR -> "judgement.bone_spear";
        case MODE_BLUE_SOUL -> "judgement.blue_soul";
        case MODE_GASTER_BLASTER -> "judgement.gaster_blaster";
        case MODE_DODGE -> "judgement.dodge";
        case MODE_GRAVITY_FLIP -> "judgement.gravity_flip";
        case MODE_FINAL_CORRIDOR -> "judgement.final_corridor";
        // Indices outside 0..5 fall back to the parent's id instead of throwing.
        default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance,
        LivingEntity user, LivingEntity target, DamageSource source,
        Changeable<Float> amount) {
        // Only damage whose causing entity is the holder is rescaled, and targets for which
        // JudgementManager.isInternalDamage is true are skipped. The false argument is what
        // separates this call from LastJudgementSkill, which passes true.
        if (source.getEntity() == user && target != null
            && !JudgementManager.isInternalDamage(target))
            amount.set(JudgementManager.modifyOutgoing(instance, user,
                target, amount.get(), false));
        return true;
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance,
        LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity,
        int ticksHeld, int mode) {
        // Abilities run only on the server and only for real players, so other entities holding
        // the skill do nothing on press.
        if (!(entity instanceof ServerPlayer player)
            || entity.level().isClientSide())
            return;
        // A press within two ticks of the last switch is dropped. For example, a switch stamped at
        // tick 100 ignores presses at ticks 100 to 102 and allows one at 103. A missing tag reads
        // as 0, so this never blocks before the first switch.
        if (entity.level().getGameTime()
            - instance.getOrCreateTag().getLong(TAG_LAST_SWITCH) <= 2L)
            return;

        switch (mode) {
        // Unsneaked Bone Spear fires at once with zero held ticks, while the sneaking variant
        // waits for onRelease so it can pass the hold duration.
        case MODE_BONE_SPEAR -> {
            if (!player.isShiftKeyDown())
                JudgementManager.useBoneSpear(instance, player, 0);
        }
        case MODE_BLUE_SOUL -> JudgementManager.useBlueSoul(instance, player, false);
        case MODE_GASTER_BLASTER -> JudgementManager.useGasterBlaster(instance, player, false);
        case MODE_DODGE -> JudgementManager.useDodge(instance, player, ticksHeld, false);
        case MODE_GRAVITY_FLIP -> JudgementManager.useGravity(instance, player, ticksHeld, false);
        case MODE_FINAL_CORRIDOR -> JudgementManager.useFinalCorridor(instance, player, false);
        default -> {
        }
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity,
        int ticksHeld, int mode) {
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity,
        int ticksHeld, int mode, int maxHeldTime) {
        if (!(entity instanceof ServerPlayer player)
            || entity.level().isClientSide())
            return;
        // Release handles only the sneaking Bone Spear. Sneak state is read separately here and at
        // press time, so which path fires depends on the sneak key at each moment.
        if (mode == MODE_BONE_SPEAR && player.isShiftKeyDown())
            JudgementManager.useBoneSpear(instance, player, ticksHeld);
    }

    /**
     * The skill's modifier ids and icon path are built under the jeremis_tensura namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", path);
    }
}
