/*
 * Defines an ultimate divine-blessing skill with four modes that cycle in order. onPressed sends
 * each mode to a private handler, and each handler checks and sets its own per-mode cooldown on
 * the skill instance. While the holder wields a sword, onTick keeps strength, haste and speed
 * effects applied, and damage taken can grant a passive blessing chosen from the damage source.
 * The static methods track up to three copied Unique skills as permanent. The list of their ids
 * lives in the Od Laguna instance's tag, and each copied instance carries a boolean marker tag.
 * permanentUniqueCopyIds reconciles the two against the player's learned skills before every
 * register or release.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.registry.ModSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public class OdLagunaLordOfDivineProtectionSkill extends DivineBlessingSkill {
    public static final int MODE_BLESSING_ARCHIVE = 0;
    public static final int MODE_MIRACLE = 1;
    public static final int MODE_DIVINE_INSPIRATION = 2;
    public static final int MODE_DIVINE_PROTECTION = 3;
    /**
     * Cap checked by tryRegisterPermanentUniqueCopy against the reconciled list before a new id is
     * added.
     */
    public static final int MAX_PERMANENT_UNIQUE_COPIES = 3;

    /**
     * Key of the string list of copied skill ids, stored on the Od Laguna instance's own tag.
     */
    static final String TAG_PERMANENT_UNIQUE_COPIES = "OdLagunaPermanentUniqueCopies";
    /**
     * Boolean marker stored on each copied skill's tag; a listed id survives reconciliation only
     * while its learned instance still has this set.
     */
    static final String TAG_PERMANENT_UNIQUE_COPY = "JeremisOdLagunaPermanentCopy";

    public OdLagunaLordOfDivineProtectionSkill() {
        super(SkillType.ULTIMATE);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("jeremis_tensura",
                "textures/skill/ultimate/od_laguna_lord_of_divine_protection.png");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 1_500_000.0D;
    }

    @Override
    public int getMaxMastery() {
        return 5000;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Steps forward or back through the four modes with wraparound: from mode 0 in reverse,
        // floorMod(-1, 4) gives 3, and from mode 3 forward, floorMod(4, 4) gives 0.
        return Math.floorMod(currentMode + (reverse ? -1 : 1), 4);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_BLESSING_ARCHIVE -> "od_laguna.divine_blessing_archive";
            case MODE_MIRACLE -> "od_laguna.miracle";
            case MODE_DIVINE_INSPIRATION -> "od_laguna.divine_inspiration";
            case MODE_DIVINE_PROTECTION -> "od_laguna.divine_protection";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case MODE_BLESSING_ARCHIVE -> 5_000.0D;
            case MODE_MIRACLE -> 150_000.0D;
            case MODE_DIVINE_INSPIRATION -> 200_000.0D;
            case MODE_DIVINE_PROTECTION -> 100_000.0D;
            // Mode numbers outside 0 to 3 cost nothing.
            default -> 0.0D;
        };
    }

    @Override
    protected int maxBlessingSlots() {
        return 10;
    }

    @Override
    protected long blessingDuration() {
        return -1L;
    }

    @Override
    protected int inspirationSkillCount() {
        return 4;
    }

    @Override
    protected int inspirationDurationSeconds() {
        return 60;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        super.onTick(instance, entity);
        // Effects are applied only on the server; the client returns after the parent tick.
        if (entity.level().isClientSide()) return;

        ItemStack held = entity.getMainHandItem();
        // The buffs are reapplied on each server tick while a SwordItem is in the main hand, so
        // holding the sword keeps them refreshed.
        if (held.getItem() instanceof SwordItem) {
            applyShortEffect(entity, MobEffects.DAMAGE_BOOST, 120, 1);
            applyShortEffect(entity, MobEffects.DIG_SPEED, 120, 1);
            applyShortEffect(entity, MobEffects.MOVEMENT_SPEED, 120, 1);
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level().isClientSide()) return;
        switch (mode) {
            case MODE_BLESSING_ARCHIVE -> useBlessingArchive(instance, entity);
            case MODE_MIRACLE -> useUltimateMiracle(instance, entity);
            case MODE_DIVINE_INSPIRATION -> useDivineInspiration(instance, entity);
            case MODE_DIVINE_PROTECTION -> useDivineProtection(instance, entity);
            default -> {
            }
        }
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource source, Changeable<Float> amount) {
        // On the client the damage is let through without classification, and the parent hook is
        // skipped.
        if (entity.level().isClientSide()) return true;
        // A null classification means the source matches no blessing, so nothing is granted before
        // the parent handles the hit.
        String blessing = classifyBlessingFromDamage(source);
        if (blessing != null) tryGrantPassiveBlessing(instance, entity, blessing, true);
        return super.onTakenDamage(instance, entity, source, amount);
    }

    @Override
    protected List<ManasSkill> uniqueSkillPool() {
        // Removes ModSkills.DIVINE_BLESSING from the parent's unique skill pool for this skill.
        return super.uniqueSkillPool().stream()
                .filter(candidate -> candidate != ModSkills.DIVINE_BLESSING.get())
                .toList();
    }

    /**
     * Records a newly copied Unique skill as permanent. Returns false only when the player already
     * has three permanent copies, after a red message. Every other case returns true without
     * changing anything: a null argument, a non-Unique skill, a player without Od Laguna, or an id
     * that is already listed.
     */
    public static boolean tryRegisterPermanentUniqueCopy(ServerPlayer player, ManasSkillInstance copied) {
        if (player == null || copied == null || !isUniqueSkill(copied)) return true;
        Optional<ManasSkillInstance> maybeOd = SkillAPI.getSkillsFrom(player)
                .getSkill(ModSkills.OD_LAGUNA_LORD_OF_DIVINE_PROTECTION.get());
        if (maybeOd.isEmpty()) return true;

        ManasSkillInstance od = maybeOd.get();
        // Reconciling first drops stale entries before the cap is counted, so a forgotten copy
        // frees its slot.
        List<ResourceLocation> copies = permanentUniqueCopyIds(player, od);
        ResourceLocation id = copied.getSkillId();
        if (id == null || copies.contains(id)) return true;
        if (copies.size() >= MAX_PERMANENT_UNIQUE_COPIES) {
            player.sendSystemMessage(Component.literal("Od Laguna can keep only 3 permanent copied Unique Skills; release one permanent Unique copy first.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        copies.add(id);
        writePermanentUniqueCopies(od, copies);
        // Marks the copy itself, so later reconciliation keeps its id even if the stored list is
        // lost.
        CompoundTag tag = copied.getOrCreateTag();
        tag.putBoolean(TAG_PERMANENT_UNIQUE_COPY, true);
        copied.markDirty();
        // Flags both the copied instance and the player's whole skill storage as changed.
        SkillAPI.getSkillsFrom(player).markDirty();
        return true;
    }

    /**
     * Rebuilds the permanent copy list from the stored ids and the player's learned skills, and
     * returns a mutable list that callers edit and write back. An entry is kept only if it parses,
     * is not a duplicate, and names a learned, non-temporary Unique skill carrying the marker tag.
     * Any learned marked skill missing from the list is then appended. Example: stored [a, a, b]
     * with b forgotten and a learned, marked c gives [a, c], and the tag is rewritten.
     */
    static List<ResourceLocation> permanentUniqueCopyIds(ServerPlayer player, ManasSkillInstance od) {
        List<ResourceLocation> out = new ArrayList<>();
        if (player == null || od == null) return out;
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        ListTag list = od.getOrCreateTag().getList(TAG_PERMANENT_UNIQUE_COPIES, Tag.TAG_STRING);
        // Set whenever the result differs from what was stored, so the tag is rewritten only then.
        boolean changed = false;

        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id == null || out.contains(id)) {
                changed = true;
                continue;
            }
            Optional<ManasSkillInstance> learned = storage.getSkill(id);
            if (learned.isEmpty() || learned.get().getTag() == null
                    || !learned.get().getTag().getBoolean(TAG_PERMANENT_UNIQUE_COPY)
                    || learned.get().isTemporarySkill() || !isUniqueSkill(learned.get())) {
                changed = true;
                continue;
            }
            out.add(id);
        }

        // Second pass recovers copies whose marker survived but whose id is absent from the stored
        // list.
        for (ManasSkillInstance learned : storage.getLearnedSkills()) {
            if (learned == null || learned.getSkillId() == null || learned.isTemporarySkill() || !isUniqueSkill(learned)) continue;
            CompoundTag learnedTag = learned.getTag();
            if (learnedTag == null || !learnedTag.getBoolean(TAG_PERMANENT_UNIQUE_COPY)
                    || out.contains(learned.getSkillId())) continue;
            out.add(learned.getSkillId());
            changed = true;
        }

        if (changed) writePermanentUniqueCopies(od, out);
        return out;
    }

    /**
     * Runs the reconciliation only for its side effect of rewriting a stale list; players without
     * Od Laguna are skipped.
     */
    public static void reconcilePermanentUniqueCopies(ServerPlayer player) {
        if (player == null) return;
        SkillAPI.getSkillsFrom(player).getSkill(ModSkills.OD_LAGUNA_LORD_OF_DIVINE_PROTECTION.get())
                .ifPresent(od -> permanentUniqueCopyIds(player, od));
    }

    /**
     * Forgets a listed permanent copy and drops it from the list. Returns true when the id is
     * removed, either because the skill was already gone or because forgetting worked. Returns
     * false when the id is unlisted, Od Laguna is missing, or the forget did not take effect. It
     * also returns false when the learned instance is no longer marked or is temporary; in that
     * case only the list entry is dropped.
     */
    static boolean releasePermanentUniqueCopy(ServerPlayer player, ResourceLocation id) {
        if (player == null || id == null) return false;
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> maybeOd = storage.getSkill(ModSkills.OD_LAGUNA_LORD_OF_DIVINE_PROTECTION.get());
        if (maybeOd.isEmpty()) return false;
        ManasSkillInstance od = maybeOd.get();
        List<ResourceLocation> copies = permanentUniqueCopyIds(player, od);
        if (!copies.contains(id)) return false;

        Optional<ManasSkillInstance> learned = storage.getSkill(id);
        if (learned.isEmpty()) {
            copies.remove(id);
            writePermanentUniqueCopies(od, copies);
            return true;
        }
        CompoundTag skillTag = learned.get().getTag();
        if (skillTag == null || !skillTag.getBoolean(TAG_PERMANENT_UNIQUE_COPY) || learned.get().isTemporarySkill()) {
            copies.remove(id);
            writePermanentUniqueCopies(od, copies);
            return false;
        }

        storage.forgetSkill(id, Component.literal("Od Laguna released a permanent copied Unique Skill"));
        // Confirms the skill is really gone before touching the list, so a forget the storage did
        // not carry out leaves the entry in place.
        if (storage.getSkill(id).isPresent()) return false;
        copies.remove(id);
        writePermanentUniqueCopies(od, copies);
        storage.markDirty();
        return true;
    }

    /**
     * Replaces the whole list tag rather than appending to it, so the stored order and contents
     * match the given list exactly.
     */
    private static void writePermanentUniqueCopies(ManasSkillInstance od, List<ResourceLocation> copies) {
        ListTag list = new ListTag();
        for (ResourceLocation id : copies) list.add(StringTag.valueOf(id.toString()));
        od.getOrCreateTag().put(TAG_PERMANENT_UNIQUE_COPIES, list);
        od.markDirty();
    }

    /**
     * Only Skill subclasses whose type is UNIQUE count; any other ManasSkill, or null, gives
     * false.
     */
    private static boolean isUniqueSkill(ManasSkillInstance instance) {
        return instance != null && instance.getSkill() instanceof Skill skill && skill.getType() == SkillType.UNIQUE;
    }

    /**
     * When no blessings are active, grants blessings from BLESSING_POOL in order until the active
     * list reaches maxBlessingSlots (10) or the pool runs out. With any blessing already active it
     * grants nothing. Once off cooldown, mastery and the 15 cooldown are applied either way.
     */
    private void useBlessingArchive(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.onCoolDown(MODE_BLESSING_ARCHIVE)) return;
        CompoundTag tag = instance.getOrCreateTag();
        List<String> active = readStringList(tag, "DivineBlessingsActive");
        if (active.isEmpty()) {
            for (String blessing : BLESSING_POOL) {
                // The active list is re-read on each pass because every grant may add to it.
                if (readStringList(tag, TAG_ACTIVE).size() >= maxBlessingSlots()) break;
                tryGrantBlessing(instance, entity, blessing, true);
            }
        }
        instance.addMasteryPoint(entity);
        instance.setCoolDown(15, MODE_BLESSING_ARCHIVE);
    }

    private void useUltimateMiracle(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.onCoolDown(MODE_MIRACLE)) return;
        // Effects are cleared before the buffs below are applied, so removeAllEffects does not
        // wipe the new buffs.
        entity.setHealth(entity.getMaxHealth());
        entity.removeAllEffects();
        applyShortEffect(entity, MobEffects.REGENERATION, 600, 2);
        applyShortEffect(entity, MobEffects.DAMAGE_BOOST, 600, 1);
        applyShortEffect(entity, MobEffects.MOVEMENT_SPEED, 600, 1);
        applyShortEffect(entity, MobEffects.DAMAGE_RESISTANCE, 600, 1);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(300, MODE_MIRACLE);
        send(entity, "Od Laguna answered with a Miracle.", ChatFormatting.GOLD);
    }

    private void useDivineProtection(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.onCoolDown(MODE_DIVINE_PROTECTION)) return;
        CompoundTag tag = instance.getOrCreateTag();
        List<String> active = readStringList(tag, "DivineBlessingsActive");
        if (active.isEmpty()) {
            send(entity, "No Blessing is available to elevate.", ChatFormatting.YELLOW);
            // With nothing to elevate, a shorter 20 cooldown is set and no mastery is added.
            instance.setCoolDown(20, MODE_DIVINE_PROTECTION);
            return;
        }
        // Picks one active blessing uniformly at random; the list is non-empty here, so nextInt
        // gets a positive bound.
        String chosen = active.get(entity.getRandom().nextInt(active.size()));
        tag.putString("OdLagunaNullification", chosen);
        // Stores the expiry as an absolute game time 1200 ticks ahead, one minute at the standard
        // 20 ticks per second.
        tag.putLong("OdLagunaNullificationUntil", entity.level().getGameTime() + 1200L);
        instance.setCoolDown(180, MODE_DIVINE_PROTECTION);
        send(entity, "Divine Protection elevated " + pretty(chosen) + " into a Nullification.", ChatFormatting.LIGHT_PURPLE);
    }
}
