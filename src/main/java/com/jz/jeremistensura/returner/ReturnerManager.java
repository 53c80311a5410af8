/*
 * Runs the Returner skill on the server. activate dispatches each skill mode, holdReturn and
 * releaseReturn handle the held return to the overworld spawn, handleGuiAction serves the subspace
 * menu, and onKill advances the campaign. State lives in the player's ReturnerData tag: onLearn
 * seeds the seals and the campaign, and questions and qualifying kills raise BrokenSeals through
 * breakSeal. Summoning the Holy Weapon turns the share of broken seals into a Strength level.
 */
package com.jz.jeremistensura.returner;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.config.ReturnerConfig;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.skill.NewSkillSupport;
import com.jz.jeremistensura.skill.ReturnerSkill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The Returner: a persistent vault (its subspace), a Holy Weapon kept in the soul, questions that break the
 * seals on its power, the return to where it first arrived, and the campaign "Savior of the Otherworld".
 */
public final class ReturnerManager {
    /**
     * Vault capacity; store refuses a new item once the list holds 27.
     */
    private static final int VAULT_SIZE = 27;
    /**
     * Hold length in ticks; at 20 ticks a second this is the 5 seconds that the progress message
     * counts to.
     */
    private static final int RETURN_TICKS = 100;
    /**
     * onKill ends the campaign at the third qualifying kill.
     */
    private static final int GENERALS = 3;

    private ReturnerManager() {}

    public static void onLearn(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = ReturnerData.get(player).tag;
        // Seals doubles as the setup marker, so relearning keeps progress; onForget removes it, so
        // learning again after forgetting starts a new campaign.
        if (tag.contains("Seals")) return;
        // BrokenSeals starts at 0, so the first summon gives Strength I.
        tag.putInt("Seals", ReturnerConfig.startingSeals());
        tag.putInt("BrokenSeals", 0);
        tag.putBoolean("Campaign", true);
        tag.putInt("Generals", 0);
        NewSkillSupport.send(player, "[Main Scenario] Savior of the Otherworld: defeat " + GENERALS + " Arch Demon generals. Your power is bound by "
                + ReturnerConfig.startingSeals() + " seals.", ChatFormatting.GOLD);
    }

    /** The vault stays (Disaster of Questions opens it too); the Holy Weapon comes back out of the soul. */
    public static void onForget(ServerPlayer player) {
        CompoundTag tag = ReturnerData.get(player).tag;
        if (tag.contains("HolyWeapon")) give(player, ItemStack.parseOptional(player.server.registryAccess(), tag.getCompound("HolyWeapon")));
        // Vault is not in this list and survives; the weapon is handed back above before its key
        // is removed.
        for (String key : List.of("Seals", "BrokenSeals", "Campaign", "Generals", "Asked", "HolyWeapon")) tag.remove(key);
    }

    /**
     * Unknown mode values hit the empty default and do nothing.
     */
    public static void activate(ManasSkillInstance instance, ServerPlayer player, int mode) {
        switch (mode) {
            case ReturnerSkill.MODE_VAULT -> store(player);
            case ReturnerSkill.MODE_SUBSPACE -> openPersistentSubspace(player);
            case ReturnerSkill.MODE_HOLY_WEAPON -> bindHolyWeapon(player);
            case ReturnerSkill.MODE_ASK_QUESTION -> ask(instance, player);
            case ReturnerSkill.MODE_SUMMON_WEAPON -> summonHolyWeapon(instance, player);
            // Pressing only prints a hint; the return itself runs through holdReturn and
            // releaseReturn.
            case ReturnerSkill.MODE_RETURN -> NewSkillSupport.send(player, "Hold to return to where you first arrived.", ChatFormatting.AQUA);
            default -> { }
        }
    }

    public static boolean holdReturn(ManasSkillInstance instance, ServerPlayer player, int tick) {
        // Action-bar update once a second: at tick 40 it reads "Returning... 2/5 s".
        if (tick % 20 == 0) player.displayClientMessage(Component.literal("Returning... " + tick / 20 + "/" + RETURN_TICKS / 20 + " s"), true);
        // True while tick is below 100, false from tick 100 on.
        return tick < RETURN_TICKS;
    }

    public static void releaseReturn(ServerPlayer player, int tick) {
        // Looks the skill up itself because no instance is passed in; without the skill nothing
        // happens.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(ModSkills.RETURNER.get()).orElse(null);
        if (instance == null) return;
        // Releasing before 100 ticks cancels with no cooldown and no mastery.
        if (tick < RETURN_TICKS) {
            NewSkillSupport.send(player, "The return was interrupted.", ChatFormatting.GRAY);
            return;
        }
        ServerLevel overworld = player.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Lands at the center of the overworld shared spawn block from any dimension. The empty
        // flag set makes every coordinate absolute, and the current facing is kept.
        player.teleportTo(overworld, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot());
        instance.setCoolDown(300, ReturnerSkill.MODE_RETURN);
        instance.addMasteryPoint(player);
        NewSkillSupport.send(player, "You returned to where you first arrived.", ChatFormatting.AQUA);
    }

    private static void store(ServerPlayer player) {
        CompoundTag tag = ReturnerData.get(player).tag;
        // getList gives a fresh empty list when Vault is missing, which is why the list is put
        // back below.
        ListTag vault = tag.getList("Vault", Tag.TAG_COMPOUND);
        ItemStack held = player.getMainHandItem();
        // Checked before capacity, so an empty hand is reported even when the vault is full.
        if (held.isEmpty()) {
            NewSkillSupport.send(player, "Hold the item you want to put into the vault.", ChatFormatting.RED);
            return;
        }
        if (vault.size() >= VAULT_SIZE) {
            NewSkillSupport.send(player, "The vault is full (" + VAULT_SIZE + "/" + VAULT_SIZE + ").", ChatFormatting.RED);
            return;
        }
        // Saved before the hand is cleared; the message still reads the count and name from the
        // same stack object.
        vault.add(held.save(player.server.registryAccess()));
        tag.put("Vault", vault);
        NewSkillSupport.send(player, "Stored " + held.getCount() + "x " + held.getHoverName().getString() + " in the vault (" + vault.size() + "/" + VAULT_SIZE + ").", ChatFormatting.DARK_AQUA);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    public static void openPersistentSubspace(ServerPlayer player) {
        ListTag vault = ReturnerData.get(player).tag.getList("Vault", Tag.TAG_COMPOUND);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (int i = 0; i < vault.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(player.server.registryAccess(), vault.getCompound(i));
            // The action "take|" plus the current list index ties the row to its vault slot; the
            // last argument is the item's registry id, such as "minecraft:diamond".
            entries.add(new TensuraListMenu.Entry(stack.getCount() + "x " + stack.getHoverName().getString(), "Take it out", "take|" + i, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
        }
        // Its "noop" action fails the "take" check in handleGuiAction.
        if (entries.isEmpty()) entries.add(new TensuraListMenu.Entry("The subspace is empty", "Store the held item with the Vault mode.", "noop"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.RETURNER, "Persistent Subspace", vault.size() + "/" + VAULT_SIZE + " items", "subspace", entries);
    }

    public static boolean handleGuiAction(ServerPlayer player, String action) {
        // Limit -1 keeps trailing empty parts, so "take|" gives two parts rather than one.
        String[] parts = action.split("\\|", -1);
        if (parts.length != 2 || !parts[0].equals("take")) return false;
        CompoundTag tag = ReturnerData.get(player).tag;
        ListTag vault = tag.getList("Vault", Tag.TAG_COMPOUND);
        int index = Integer.parseInt(parts[1]);
        // An index at or past the end of the list, such as a row left over from an earlier
        // listing, is refused.
        if (index >= vault.size()) return false;
        give(player, ItemStack.parseOptional(player.server.registryAccess(), vault.getCompound(index)));
        // Later entries shift down one place, so the menu is rebuilt with fresh indices; an old
        // row 3 becomes row 2.
        vault.remove(index);
        tag.put("Vault", vault);
        openPersistentSubspace(player);
        return true;
    }

    private static void bindHolyWeapon(ServerPlayer player) {
        CompoundTag tag = ReturnerData.get(player).tag;
        ItemStack held = player.getMainHandItem();
        // Only one weapon can be bound. This is checked before the hand, so it is reported even
        // when the hand is empty.
        if (tag.contains("HolyWeapon")) {
            NewSkillSupport.send(player, "Your Holy Weapon already rests in your soul.", ChatFormatting.RED);
            return;
        }
        if (held.isEmpty()) {
            NewSkillSupport.send(player, "Hold the weapon you want to bind as your Holy Weapon.", ChatFormatting.RED);
            return;
        }
        // held keeps the stack object after the hand is cleared, so its name is still valid for
        // the message.
        tag.put("HolyWeapon", held.save(player.server.registryAccess()));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        NewSkillSupport.send(player, held.getHoverName().getString() + " now rests in your soul as your Holy Weapon.", ChatFormatting.GOLD);
    }

    /** Strength grows with the broken seals: level I sealed, level IV with every seal broken. */
    private static void summonHolyWeapon(ManasSkillInstance instance, ServerPlayer player) {
        ReturnerData data = ReturnerData.get(player);
        if (!data.tag.contains("HolyWeapon")) {
            NewSkillSupport.send(player, "No Holy Weapon rests in your soul.", ChatFormatting.RED);
            return;
        }
        ItemStack weapon = ItemStack.parseOptional(player.server.registryAccess(), data.tag.getCompound("HolyWeapon"));
        String name = weapon.getHoverName().getString();
        // Summoning unbinds the weapon: it must be bound again before it can be summoned again.
        data.tag.remove("HolyWeapon");
        // When the main hand is occupied, the weapon goes to the inventory, or to the ground
        // through give.
        if (player.getMainHandItem().isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        else give(player, weapon);
        // With 5 seals and 2 broken, 3*2/5 = 1, shown as Strength 2; with all 5 broken the
        // amplifier is 3. Math.max keeps the division defined when Seals is 0 or missing.
        int power = 3 * data.brokenSeals() / Math.max(1, data.seals());
        // 2400 ticks is two minutes; Resistance is always level I.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 2400, power));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 2400, 0));
        instance.setCoolDown(60, ReturnerSkill.MODE_SUMMON_WEAPON);
        instance.addMasteryPoint(player);
        NewSkillSupport.send(player, "Holy Weapon summoned: " + name + " (Strength " + (power + 1) + ", "
                + data.brokenSeals() + "/" + data.seals() + " seals broken).", ChatFormatting.GOLD);
    }

    private static void ask(ManasSkillInstance instance, ServerPlayer player) {
        // Passes a reach of 12.0 to NewSkillSupport.target; null means there is no target.
        LivingEntity target = NewSkillSupport.target(player, 12.0D);
        if (target == null) {
            NewSkillSupport.send(player, "No thinking being is in sight.", ChatFormatting.RED);
            return;
        }
        CompoundTag tag = ReturnerData.get(player).tag;
        // Asked holds the UUID strings of every entity ever asked and is cleared only by onForget.
        ListTag asked = tag.getList("Asked", Tag.TAG_STRING);
        if (asked.contains(StringTag.valueOf(target.getUUID().toString()))) {
            NewSkillSupport.send(player, "That being has already answered you.", ChatFormatting.RED);
            return;
        }
        // Recorded before the roll, so a refusal also uses up that entity, and the cooldown below
        // applies either way.
        asked.add(StringTag.valueOf(target.getUUID().toString()));
        tag.put("Asked", asked);
        instance.setCoolDown(60, ReturnerSkill.MODE_ASK_QUESTION);
        // nextDouble lies in [0, 1), so a chance of 0.25 succeeds about one ask in four; a chance
        // of 0 never succeeds and 1 always does.
        if (player.getRandom().nextDouble() < FeatureConfig.questionAnswerChance()) breakSeal(instance, player, target.getName().getString() + " answered.");
        else NewSkillSupport.send(player, "The target refused or could not answer.", ChatFormatting.GRAY);
    }

    private static void breakSeal(ManasSkillInstance instance, ServerPlayer player, String cause) {
        ReturnerData data = ReturnerData.get(player);
        // Once BrokenSeals equals Seals nothing changes and no mastery is given, so breakSeal
        // never raises BrokenSeals above Seals.
        if (data.brokenSeals() >= data.seals()) {
            NewSkillSupport.send(player, cause + " Every seal is already broken.", ChatFormatting.GRAY);
            return;
        }
        data.tag.putInt("BrokenSeals", data.brokenSeals() + 1);
        instance.addMasteryPoint(player);
        NewSkillSupport.send(player, cause + " A seal broke (" + data.brokenSeals() + "/" + data.seals() + ").", ChatFormatting.GOLD);
    }

    /** Killing a foe whose maximum EP is at least the Returner's own defeats an Arch Demon general of the campaign. */
    public static void onKill(ServerPlayer killer, LivingEntity victim) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(killer).getSkill(ModSkills.RETURNER.get()).orElse(null);
        ReturnerData data = ReturnerData.get(killer);
        // Player victims never count, and a finished campaign ignores kills.
        if (instance == null || !data.activeCampaign() || victim instanceof Player || EnergyHelper.getMaxEP(victim) < EnergyHelper.getMaxEP(killer)) return;
        // Counted before breakSeal so that its message shows the new total, such as "(1/3)" after
        // the first general.
        data.tag.putInt("Generals", data.generalsDefeated() + 1);
        // A general still counts after every seal is broken; breakSeal then only reports that.
        breakSeal(instance, killer, "An Arch Demon general fell (" + data.generalsDefeated() + "/" + GENERALS + ").");
        // The campaign ends after the third general; later kills fail the activeCampaign check in
        // the guard.
        if (data.generalsDefeated() < GENERALS) return;
        data.tag.putBoolean("Campaign", false);
        NewSkillSupport.send(killer, "[Main Scenario] Savior of the Otherworld: cleared.", ChatFormatting.GOLD);
    }

    /**
     * Command-style result: 0 when the player lacks the skill, 1 after printing the status.
     */
    public static int commandStatus(ServerPlayer player) {
        ReturnerData data = ReturnerData.get(player);
        if (SkillAPI.getSkillsFrom(player).getSkill(ModSkills.RETURNER.get()).isEmpty()) {
            NewSkillSupport.send(player, "You are not a Returner.", ChatFormatting.RED);
            return 0;
        }
        // Holy Weapon reads "in your soul" only while a weapon is bound and not summoned.
        NewSkillSupport.send(player, "[Returner] Seals broken: " + data.brokenSeals() + "/" + data.seals() + " | Vault: "
                + data.tag.getList("Vault", Tag.TAG_COMPOUND).size() + "/" + VAULT_SIZE + " | Holy Weapon: "
                + (data.tag.contains("HolyWeapon") ? "in your soul" : "none bound or summoned"), ChatFormatting.AQUA);
        NewSkillSupport.send(player, "Main Scenario — Savior of the Otherworld: " + (data.activeCampaign()
                ? data.generalsDefeated() + "/" + GENERALS + " Arch Demon generals defeated" : "cleared"), ChatFormatting.AQUA);
        return 1;
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Falls back to dropping the stack in the world when the inventory cannot take it.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }
}
