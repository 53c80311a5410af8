/*
 * Defines the seven-mode ultimate counterpart of JudgementSkill, dispatching presses, holds and
 * releases to JudgementManager with the ultimate argument set to true. Like the unique skill, it
 * stamps the game time on every mode switch and ignores presses within two ticks of it. Bone
 * Dominion adds a small state machine in the instance tag. Pressing clears a held-wall flag, and
 * holding for exactly ten ticks unsneaked may start a held wall and set the flag. Release then
 * either stops that wall or performs a normal cast with the hold duration. Dodge Shortcut acts
 * only on release.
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

public final class LastJudgementSkill extends Skill {
    /**
     * Indices 0 to 6 must stay contiguous to match getModes returning 7 and the floorMod wrap in
     * nextMode.
     */
    public static final int MODE_BONE_DOMINION = 0;
    public static final int MODE_BLUE_JUDGEMENT = 1;
    public static final int MODE_GASTER_ARRAY = 2;
    public static final int MODE_DODGE_SHORTCUT = 3;
    public static final int MODE_GRAVITY_SENTENCE = 4;
    public static final int MODE_NO_MERCY = 5;
    public static final int MODE_FINAL_CORRIDOR = 6;

    /**
     * Game-time stamp of the last mode switch, compared in onPressed to ignore presses within two
     * ticks.
     */
    private static final String TAG_LAST_SWITCH = "LastJudgementLastSwitch";
    /**
     * Set to true only after onHeld has started a held Bone Dominion wall. It is absent otherwise,
     * and an absent key reads as false.
     */
    private static final String TAG_HELD_BONE_WALL = "LastJudgementHeldBoneWall";
    private static final ResourceLocation EASIEST_HEALTH = id(
        "last_judgement_health");
    private static final ResourceLocation EASIEST_SHP = id(
        "last_judgement_shp");
    private static final ResourceLocation EASIEST_ARMOR = id(
        "last_judgement_armor");

    /**
     * Each held modifier uses ADD_MULTIPLIED_TOTAL: 20 max health becomes 4, spiritual health is
     * halved, and 10 armor becomes 7.5.
     */
    public LastJudgementSkill() {
        super(SkillType.ULTIMATE);
        addHeldAttributeModifier(Attributes.MAX_HEALTH, EASIEST_HEALTH, -0.80D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addHeldAttributeModifier(
            TensuraAttributes.MAX_SPIRITUAL_HEALTH, EASIEST_SHP, -0.50D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addHeldAttributeModifier(Attributes.ARMOR, EASIEST_ARMOR, -0.25D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return id("textures/skill/ultimate/last_judgement.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 2_500_000D;
    }

    @Override
    public int getMaxMastery() {
        return 2000;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance,
        LivingEntity entity) {
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 7;
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance,
        int currentMode, boolean reverse) {
        instance.getOrCreateTag().putLong(TAG_LAST_SWITCH,
            entity.level().getGameTime());
        instance.markDirty();
        // Wraps across seven modes, so reversing from 0 gives 6 and advancing from 6 gives 0.
        return Math.floorMod(currentMode + (reverse ? -1 : 1),
            getModes(instance));
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
        case MODE_BONE_DOMINION -> "last_judgement.bone_dominion";
        case MODE_BLUE_JUDGEMENT -> "last_judgement.blue_judgement";
        case MODE_GASTER_ARRAY -> "last_judgement.gaster_array";
        case MODE_DODGE_SHORTCUT -> "last_judgement.dodge_shortcut";
        case MODE_GRAVITY_SENTENCE -> "last_judgement.gravity_sentence";
        case MODE_NO_MERCY -> "last_judgement.no_mercy";
        case MODE_FINAL_CORRIDOR -> "last_judgement.the_final_corridor";
        default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance,
        LivingEntity user, LivingEntity target, DamageSource source,
        Changeable<Float> amount) {
        // Same filter as JudgementSkill (damage caused by the holder to a target not marked as
        // internal damage), but passes true where the unique skill passes false.
        if (source.getEntity() == user && target != null
            && !JudgementManager.isInternalDamage(target))
            amount.set(JudgementManager.modifyOutgoing(instance, user,
                target, amount.get(), true));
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
        if (!(entity instanceof ServerPlayer player)
            || entity.level().isClientSide())
            return;
        // The switch stamp is checked here: a switch at tick 50 blocks presses through tick 52,
        // and an absent stamp reads as 0.
        if (entity.level().getGameTime()
            - instance.getOrCreateTag().getLong(TAG_LAST_SWITCH) <= 2L)
            return;

        switch (mode) {
        // A fresh press clears any leftover held-wall flag, so onHeld can arm the wall again
        // during this hold.
        case MODE_BONE_DOMINION -> {
            instance.getOrCreateTag().remove(TAG_HELD_BONE_WALL);
            instance.markDirty();
        }
        case MODE_BLUE_JUDGEMENT -> JudgementManager.useBlueSoul(instance, player, true);
        case MODE_GASTER_ARRAY -> JudgementManager.useGasterBlaster(instance, player, true);
        case MODE_GRAVITY_SENTENCE -> JudgementManager.useGravity(instance, player, ticksHeld, true);
        case MODE_NO_MERCY -> JudgementManager.useNoMercy(instance, player);
        case MODE_FINAL_CORRIDOR -> JudgementManager.useFinalCorridor(instance, player, true);
        // Dodge Shortcut has no press action and lands here; it is handled on release with the
        // hold length.
        default -> {
        }
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity,
        int ticksHeld, int mode) {
        // Condition order matters. useBoneDominion sits last, so it is only called when every
        // other check passes, and the ticksHeld == 10 test allows at most one attempt per hold.
        // The flag is set only if that call returns true, which tells onRelease to stop the wall
        // instead of casting.
        if (entity instanceof ServerPlayer player
            && !entity.level().isClientSide()
            && mode == MODE_BONE_DOMINION
            && !player.isShiftKeyDown()
            && ticksHeld == 10
            && !instance.getOrCreateTag().getBoolean(TAG_HELD_BONE_WALL)
            && JudgementManager.useBoneDominion(instance, player, ticksHeld)) {
            instance.getOrCreateTag().putBoolean(TAG_HELD_BONE_WALL, true);
            instance.markDirty();
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity,
        int ticksHeld, int mode, int maxHeldTime) {
        if (!(entity instanceof ServerPlayer player)
            || entity.level().isClientSide())
            return;
        // If the wall was started, release tears it down and clears the flag. Otherwise (a short
        // hold, sneaking, or a tick-10 attempt that returned false), release performs an ordinary
        // Bone Dominion with the full hold length; for example, a 6-tick tap casts with 6.
        if (mode == MODE_BONE_DOMINION) {
            if (instance.getOrCreateTag().getBoolean(TAG_HELD_BONE_WALL)) {
                JudgementManager.stopHeldBoneWall(player);
                instance.getOrCreateTag().remove(TAG_HELD_BONE_WALL);
                instance.markDirty();
            } else {
                JudgementManager.useBoneDominion(instance, player, ticksHeld);
            }
        } else if (mode == MODE_DODGE_SHORTCUT) {
            // Dodge Shortcut uses the hold duration at release, unlike JudgementSkill's Dodge,
            // which fires on press.
            JudgementManager.useDodge(instance, player, ticksHeld, true);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura", path);
    }
}
