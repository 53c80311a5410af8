package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.gui.TensuraListMenu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Adaptor's archive: three slots that keep an adapted skill for good, a defended mark that keeps it from
 * deletion, and deletion. Kept under PlayerPersisted.
 */
public final class AdaptorSkill {
    /**
     * Slots are numbered 1 to SLOTS and stored under the keys "Slot1" to "Slot3".
     */
    private static final int SLOTS = 3;

    private AdaptorSkill() {}

    private static CompoundTag data(ServerPlayer player) {
        return NewSkillSupport.persisted(player, "JeremisAdaptor");
    }

    /**
     * Returns the key of the first slot holding skillId, or null. An empty slot reads as "" and so
     * never matches a real id.
     */
    private static String slotOf(CompoundTag data, String skillId) {
        for (int slot = 1; slot <= SLOTS; slot++) if (skillId.equals(data.getString("Slot" + slot))) return "Slot" + slot;
        return null;
    }

    /**
     * Each entry carries the context "slot|<skillId>|<n>", for example "slot|a:b|2".
     */
    public static void openArchiveSlotMenu(ServerPlayer player, String skillId) {
        CompoundTag data = data(player);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (int slot = 1; slot <= SLOTS; slot++) {
            String held = data.getString("Slot" + slot);
            entries.add(new TensuraListMenu.Entry("Slot " + slot + ": " + (held.isEmpty() ? "empty" : held), "Archive " + skillId + " here", "slot|" + skillId + "|" + slot));
        }
        TensuraListMenu.open(player, TensuraListMenu.Kind.ADAPTOR, "Archive " + skillId, "Choose a slot.", "adaptor", entries);
    }

    public static int commandArchiveToSlot(ServerPlayer player, String skillId, int slot) {
        ManasSkillInstance skill = SkillAPI.getSkillsFrom(player).getSkill(ResourceLocation.tryParse(skillId)).orElse(null);
        // The skill must currently be held. Slot numbers outside 1..3 are refused before anything
        // is written.
        if (skill == null || slot < 1 || slot > SLOTS) {
            NewSkillSupport.send(player, skill == null ? "You have not adapted to " + skillId + "." : "There is no archive slot " + slot + ".", ChatFormatting.RED);
            return 0;
        }
        CompoundTag data = data(player);
        String held = data.getString("Slot" + slot);
        // Archiving a skill again into its own slot is allowed. A slot held by another skill must
        // be deleted first.
        if (!held.isEmpty() && !held.equals(skillId)) {
            NewSkillSupport.send(player, "Slot " + slot + " holds " + held + "; delete it first.", ChatFormatting.RED);
            return 0;
        }
        // Clears any older slot for this skill, so a skill never occupies two slots after a move.
        if (slotOf(data, skillId) != null) data.remove(slotOf(data, skillId));
        data.putString("Slot" + slot, skillId);
        // A removal time of -1 is what this method relies on to keep the adapted skill
        // permanently, as the message says.
        skill.setRemoveTime(-1);
        NewSkillSupport.send(player, "Archived " + skillId + " in slot " + slot + ": it stays for good.", ChatFormatting.DARK_AQUA);
        // Reopens the menu so the slot labels show the new contents.
        openArchiveSlotMenu(player, skillId);
        return 1;
    }

    public static int commandDefend(ServerPlayer player, String skillId) {
        CompoundTag data = data(player);
        if (slotOf(data, skillId) == null) {
            NewSkillSupport.send(player, skillId + " is not in the archive.", ChatFormatting.RED);
            return 0;
        }
        // Acts as a toggle: only one skill is defended at a time, and defending another replaces
        // the mark.
        boolean defended = !skillId.equals(data.getString("Defended"));
        if (defended) data.putString("Defended", skillId);
        else data.remove("Defended");
        NewSkillSupport.send(player, skillId + (defended ? " is defended from deletion." : " is no longer defended."), ChatFormatting.DARK_AQUA);
        return 1;
    }

    public static int commandDelete(ServerPlayer player, String skillId) {
        CompoundTag data = data(player);
        String slot = slotOf(data, skillId);
        // A defended skill cannot be deleted until the mark is cleared through commandDefend.
        if (slot == null || skillId.equals(data.getString("Defended"))) {
            NewSkillSupport.send(player, slot == null ? skillId + " is not in the archive." : skillId + " is defended; stop defending it first.", ChatFormatting.RED);
            return 0;
        }
        // The slot is freed first, then the skill is forgotten, which also ends the adaptation
        // itself.
        data.remove(slot);
        SkillAPI.getSkillsFrom(player).forgetSkill(ResourceLocation.tryParse(skillId), Component.literal("Adaptor deleted the adaptation"));
        NewSkillSupport.send(player, "Deleted the adaptation " + skillId + ".", ChatFormatting.DARK_AQUA);
        return 1;
    }
}
