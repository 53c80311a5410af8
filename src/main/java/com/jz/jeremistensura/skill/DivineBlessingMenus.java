/*
 * Builds and handles the list-menu screens for the stored blessings of the skill instance that
 * findInstance resolves. open prunes expired blessings, then lists each active one with toggle and
 * remove entries, and for Od Laguna it adds the permanent Unique copies. Every entry carries a
 * pipe-separated action string such as "blessing|toggle|<id>", which handle parses. handle edits
 * the enabled list in the instance's NBT or passes removals to the skill classes. Removing a
 * blessing or releasing a copy takes two clicks: a prompt action opens a confirm screen, and the
 * confirm action performs the change.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.registry.ModSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Menus for managing stored Divine Blessings. Every change reopens the list afterwards.
 */
public final class DivineBlessingMenus {
    /**
     * Static helpers only, so the class is never instantiated.
     */
    private DivineBlessingMenus() {
    }

    public static void open(ServerPlayer player) {
        Optional<ManasSkillInstance> maybe = findInstance(player);
        // Shows the error when neither skill is held, or when the resolved skill is not a
        // DivineBlessingSkill.
        if (maybe.isEmpty() || !(maybe.get().getSkill() instanceof DivineBlessingSkill skill)) {
            player.sendSystemMessage(Component.literal("You don't have Divine Blessing.").withStyle(ChatFormatting.RED));
            return;
        }
        ManasSkillInstance instance = maybe.get();
        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();
        // Expiry is migrated and pruned before the lists are read, so the menu never shows expired
        // blessings; markDirty runs only when pruning reports a change.
        DivineBlessingSkill.migrateExpiryToGameTime(tag, now);
        if (skill.pruneExpired(tag, now, skill.blessingDuration() <= 0)) instance.markDirty();

        List<String> active = DivineBlessingSkill.readStringList(tag, "DivineBlessingsActive");
        List<String> enabled = DivineBlessingSkill.readStringList(tag, "DivineBlessingsEnabled");
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        if (active.isEmpty()) {
            entries.add(new TensuraListMenu.Entry("No active Blessings", "Divine Prayer or observed phenomena can create one.", "noop", "minecraft:barrier"));
        } else {
            for (String blessing : active) {
                boolean on = enabled.contains(blessing);
                long remaining = DivineBlessingSkill.remainingBlessingTicks(tag, blessing, now);
                // Ticks are turned into seconds by integer division, so 1250 ticks shows "62s
                // remaining". A negative remaining time, or a duration that is not positive, shows
                // "Permanent".
                String duration = remaining >= 0 && skill.blessingDuration() > 0
                        ? Math.max(0L, remaining / 20L) + "s remaining" : "Permanent";
                // Each blessing gets two entries: a toggle whose label and icon follow its enabled
                // state, and a prompt to remove it.
                entries.add(new TensuraListMenu.Entry(
                        (on ? "§aEnabled: " : "§cDisabled: ") + DivineBlessingSkill.pretty(blessing),
                        duration + " • click to " + (on ? "disable" : "enable"),
                        "blessing|toggle|" + blessing,
                        on ? "minecraft:lime_dye" : "minecraft:gray_dye"));
                entries.add(new TensuraListMenu.Entry("§cRemove: " + DivineBlessingSkill.pretty(blessing),
                        "Permanently remove this Blessing and free its slot.", "blessing|remove_prompt|" + blessing, "minecraft:barrier"));
            }
            // The Enable All and Disable All entries appear only when at least one blessing is
            // active.
            entries.add(new TensuraListMenu.Entry("Enable All", "Activate every stored Blessing.", "blessing|all|on", "minecraft:glowstone_dust"));
            entries.add(new TensuraListMenu.Entry("Disable All", "Keep the Blessings stored but suppress their effects.", "blessing|all|off", "minecraft:gunpowder"));
        }
        if (skill instanceof OdLagunaLordOfDivineProtectionSkill) {
            List<ResourceLocation> permanentCopies = OdLagunaLordOfDivineProtectionSkill
                    .permanentUniqueCopyIds(player, instance);
            entries.add(new TensuraListMenu.Entry("Permanent Unique Copies: " + permanentCopies.size() + "/3",
                    "Only permanently copied Unique Skills use these slots. Divine Inspiration loans do not.",
                    "noop", "minecraft:enchanted_book"));
            for (ResourceLocation id : permanentCopies) {
                // Falls back to the raw id when the player no longer holds a skill with that id.
                String name = SkillAPI.getSkillsFrom(player).getSkill(id)
                        .map(copy -> copy.getChatDisplayName(false).getString())
                        .orElse(id.toString());
                entries.add(new TensuraListMenu.Entry("§cRelease copied Unique: " + name,
                        "Release this permanent copied Unique and free one of Od Laguna's three copy slots.",
                        "blessing|od_unique_release_prompt|" + id, "minecraft:barrier"));
            }
        }
        // The subtitle shows occupied slots against the maximum, for example "2/5 Blessing slots
        // occupied".
        TensuraListMenu.open(player, TensuraListMenu.Kind.BLESSING, "Blessing Management",
                active.size() + "/" + skill.maxBlessingSlots() + " Blessing slots occupied • Escape closes", "blessings", entries);
    }

    /**
     * Returns true when the action was recognised and carried out, and false for any action that
     * is not a blessing action or is malformed.
     */
    public static boolean handle(ServerPlayer player, String action) {
        // The -1 limit keeps trailing empty fields, and a null action gives an empty array. For
        // example, "blessing|all|on" splits into three parts.
        String[] parts = action == null ? new String[0] : action.split("\\|", -1);
        if (parts.length < 2 || !"blessing".equals(parts[0])) return false;
        Optional<ManasSkillInstance> maybe = findInstance(player);
        if (maybe.isEmpty()) return false;
        ManasSkillInstance instance = maybe.get();
        CompoundTag tag = instance.getOrCreateTag();
        List<String> active = DivineBlessingSkill.readStringList(tag, "DivineBlessingsActive");
        List<String> enabled = DivineBlessingSkill.readStringList(tag, "DivineBlessingsEnabled");
        switch (parts[1]) {
            case "toggle" -> {
                // Only active blessings can be toggled, and a toggle flips whether the id is in
                // the enabled list.
                if (parts.length < 3 || !active.contains(parts[2])) return false;
                if (enabled.contains(parts[2])) enabled.remove(parts[2]); else enabled.add(parts[2]);
                DivineBlessingSkill.writeStringList(tag, "DivineBlessingsEnabled", enabled);
                instance.markDirty(); open(player); return true;
            }
            case "all" -> {
                if (parts.length < 3) return false;
                // Clearing first makes "on" produce exactly the active list and drops stale
                // enabled ids. Any word other than "on" or "off" returns before the write, so the
                // NBT is left unchanged.
                enabled.clear();
                if ("on".equals(parts[2])) enabled.addAll(active);
                else if (!"off".equals(parts[2])) return false;
                DivineBlessingSkill.writeStringList(tag, "DivineBlessingsEnabled", enabled);
                instance.markDirty(); open(player); return true;
            }
            case "remove_prompt" -> {
                if (parts.length < 3 || !active.contains(parts[2])) return false;
                // The prompt only opens the confirm screen; nothing is removed yet.
                openRemoveConfirm(player, parts[2]); return true;
            }
            case "remove_confirm" -> {
                // The active check runs again on confirm, because the blessing may have expired or
                // been removed between the two screens.
                if (parts.length < 3 || !active.contains(parts[2])) return false;
                DivineBlessingSkill.removeStoredBlessing(instance, parts[2]); open(player); return true;
            }
            case "remove_cancel" -> { open(player); return true; }
            case "od_unique_release_prompt" -> {
                if (parts.length < 3) return false;
                // tryParse gives null for a malformed id, and that rejects the action.
                ResourceLocation id = ResourceLocation.tryParse(parts[2]);
                if (id == null) return false;
                openPermanentUniqueReleaseConfirm(player, id); return true;
            }
            case "od_unique_release_confirm" -> {
                if (parts.length < 3) return false;
                ResourceLocation id = ResourceLocation.tryParse(parts[2]);
                if (id == null) return false;
                // A failed release is reported, but the list is reopened in either case.
                if (!OdLagunaLordOfDivineProtectionSkill.releasePermanentUniqueCopy(player, id)) {
                    player.sendSystemMessage(Component.literal("That permanent Od Laguna copy could not be released.")
                            .withStyle(ChatFormatting.RED));
                }
                open(player); return true;
            }
            case "od_unique_release_cancel" -> { open(player); return true; }
            default -> { return false; }
        }
    }

    private static void openPermanentUniqueReleaseConfirm(ServerPlayer player, ResourceLocation id) {
        Optional<ManasSkillInstance> maybe = findInstance(player);
        // Falls back to the main list unless the player still holds Od Laguna and the id is still
        // one of its permanent copies.
        if (maybe.isEmpty()
                || !(maybe.get().getSkill() instanceof OdLagunaLordOfDivineProtectionSkill)) {
            open(player);
            return;
        }
        List<ResourceLocation> copies = OdLagunaLordOfDivineProtectionSkill
                .permanentUniqueCopyIds(player, maybe.get());
        if (!copies.contains(id)) {
            open(player);
            return;
        }
        String name = SkillAPI.getSkillsFrom(player).getSkill(id)
                .map(copy -> copy.getChatDisplayName(false).getString())
                .orElse(id.toString());
        List<TensuraListMenu.Entry> entries = List.of(
                new TensuraListMenu.Entry("§cRelease " + name,
                        "Permanently give up this copied Unique and free one Od Laguna copy slot.",
                        "blessing|od_unique_release_confirm|" + id, "minecraft:barrier"),
                new TensuraListMenu.Entry("Cancel", "Keep the copied Unique.",
                        "blessing|od_unique_release_cancel", "minecraft:lime_dye"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.BLESSING, "Release Permanent Unique",
                "Od Laguna can permanently retain at most three copied Unique Skills.",
                "od_laguna_unique_release", entries);
    }

    private static void openRemoveConfirm(ServerPlayer player, String blessing) {
        Optional<ManasSkillInstance> maybe = findInstance(player);
        // With no blessing skill at all, no screen is opened.
        if (maybe.isEmpty()) return;
        List<String> active = DivineBlessingSkill.readStringList(maybe.get().getOrCreateTag(), "DivineBlessingsActive");
        // A blessing that is no longer active sends the player back to the main list instead of
        // the confirm screen.
        if (!active.contains(blessing)) { open(player); return; }
        String name = DivineBlessingSkill.pretty(blessing);
        List<TensuraListMenu.Entry> entries = List.of(
                new TensuraListMenu.Entry("§cRemove " + name, "This permanently clears the Blessing and frees its slot.", "blessing|remove_confirm|" + blessing, "minecraft:barrier"),
                new TensuraListMenu.Entry("Cancel", "Keep the Blessing.", "blessing|remove_cancel", "minecraft:lime_dye"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.BLESSING, "Remove Blessing", "Remove " + name + "?", "blessings_remove", entries);
    }

    /**
     * Returns the Od Laguna instance if the player has it, otherwise the Divine Blessing instance.
     */
    private static Optional<ManasSkillInstance> findInstance(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> odLaguna = storage.getSkill(ModSkills.OD_LAGUNA_LORD_OF_DIVINE_PROTECTION.get());
        return odLaguna.isPresent()
                ? odLaguna
                : storage.getSkill(ModSkills.DIVINE_BLESSING.get());
    }
}
