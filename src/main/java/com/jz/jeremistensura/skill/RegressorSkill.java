/*
 * Keeps a per-player Regressor archive compound holding a chosen race string, an ordered "skills"
 * string list and a "worldlines" list of recorded snapshots, and builds the list menus that show
 * and edit it. The archive is always fetched through archive(player), and every editing method
 * writes into that compound and then reopens a menu so the player sees the new state. The order of
 * the "skills" list is the transmission order: toggling appends to the end and prioritizing moves
 * an id to the front. confirmArchive copies the current race and skills into a new worldline entry
 * as flat text. Menu entries carry action strings such as "cycle_race" or "priority|<id>" that are
 * dispatched outside this class.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.config.RegressorConfig;
import com.jz.jeremistensura.gui.RegressorTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Regressor's archive: the race ("race") and skills ("skills") the next worldline begins with, the order in
 * which they are transmitted, and the worldlines already archived. Kept under PlayerPersisted.
 */
public final class RegressorSkill {
    private RegressorSkill() {}

    /**
     * Returns the compound NewSkillSupport.persisted gives for the key "JeremisRegressor"; every
     * other method here reads and writes the archive through it.
     */
    public static CompoundTag archive(ServerPlayer player) {
        return NewSkillSupport.persisted(player, "JeremisRegressor");
    }

    /** The choices of a category: registered races, or the skills the player has learned. */
    public static List<String> options(ServerPlayer player, String category) {
        // The "race" category lists every registered race id whatever the player has; any other
        // category string falls through to the player's learned skills.
        List<String> out = new ArrayList<>();
        if (category.equals("race")) for (ResourceLocation id : RaceAPI.getRaceRegistry().getIds()) out.add(id.toString());
        else for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(player).getLearnedSkills()) out.add(skill.getSkillId().toString());
        // Sorting with a null comparator uses natural String order, so cycling walks the ids
        // alphabetically and in a stable order between calls.
        out.sort(null);
        return out;
    }

    private static List<String> skills(CompoundTag archive) {
        List<String> out = new ArrayList<>();
        // A missing "skills" key yields an empty list, so a fresh archive reads as no skills.
        ListTag list = archive.getList("skills", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    private static void putSkills(CompoundTag archive, List<String> skills) {
        // The stored list is rebuilt from scratch, so the Java list's order becomes the saved
        // transmission order.
        ListTag list = new ListTag();
        for (String id : skills) list.add(StringTag.valueOf(id));
        archive.put("skills", list);
    }

    public static void openInitialArchive(ServerPlayer player) {
        CompoundTag archive = archive(player);
        // An empty race string is shown as "unchanged", and the skill count is shown against the
        // configured cap, e.g. two stored with a cap of three reads "Skills: 2/3".
        List<TensuraListMenu.Entry> entries = List.of(
                new TensuraListMenu.Entry("Race: " + (archive.getString("race").isEmpty() ? "unchanged" : archive.getString("race")), "Click to cycle the race", "cycle_race"),
                new TensuraListMenu.Entry("Skills: " + skills(archive).size() + "/" + RegressorConfig.archivedSkills(), "Choose the skills carried over", "open_category|skills"),
                new TensuraListMenu.Entry("Transmission order", "Which skill is transmitted first", "open_transmission"),
                new TensuraListMenu.Entry("Worldline archive: " + archive.getList("worldlines", Tag.TAG_COMPOUND).size(), "The worldlines already archived", "open_worldlines"),
                new TensuraListMenu.Entry("Confirm the archive", "Record this worldline's archive", "confirm"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.REGRESSOR, "Initial Archive", "What the next worldline begins with.", "regressor", entries);
    }

    public static void openWorldlineArchive(ServerPlayer player) {
        ListTag worldlines = archive(player).getList("worldlines", Tag.TAG_COMPOUND);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (int i = 0; i < worldlines.size(); i++) {
            CompoundTag line = worldlines.getCompound(i);
            // Worldlines are numbered from 1 in stored order; the "noop" action makes each entry
            // display-only.
            entries.add(new TensuraListMenu.Entry("Worldline " + (i + 1), line.getString("race") + " | " + line.getString("skills"), "noop"));
        }
        entries.add(new TensuraListMenu.Entry("Back", "", "open_initial"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.REGRESSOR, "Worldline Archive", worldlines.size() + " worldlines", "regressor", entries);
    }

    public static void openTransmissionMenu(ServerPlayer player) {
        List<String> skills = skills(archive(player));
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        // Each entry's action carries the skill id after '|', and its label shows its 1-based
        // position in the stored order.
        for (int i = 0; i < skills.size(); i++) entries.add(new TensuraListMenu.Entry("#" + (i + 1) + " " + skills.get(i), "Click to transmit it first", "priority|" + skills.get(i)));
        entries.add(new TensuraListMenu.Entry("Back", "", "open_initial"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.REGRESSOR, "Transmission", "Skills in the order they are transmitted.", "regressor", entries);
    }

    public static void cycleArchiveCategory(ServerPlayer player, String category) {
        List<String> options = options(player, category);
        CompoundTag archive = archive(player);
        // indexOf gives -1 when the stored value is empty or no longer offered, so (−1+1) % size
        // selects the first option; otherwise the next one, wrapping around. Example: options [a,
        // b, c] with "c" stored gives (2+1) % 3 = 0, so "a". With no options the value stays as it
        // is, but the menu still reopens.
        if (!options.isEmpty()) archive.putString(category, options.get((options.indexOf(archive.getString(category)) + 1) % options.size()));
        openInitialArchive(player);
    }

    public static void toggleArchiveSelection(ServerPlayer player, String category, String id) {
        CompoundTag archive = archive(player);
        // Ids that are not currently offered are ignored without a message and without reopening
        // any menu.
        if (!options(player, category).contains(id)) return;
        // Every category except "skills" holds a single id that is simply overwritten.
        if (!category.equals("skills")) archive.putString(category, id);
        else {
            List<String> skills = skills(archive);
            // remove returning true means the id was already chosen, so the click unselects it;
            // only a new id has to pass the cap check.
            if (!skills.remove(id)) {
                // At the cap nothing is saved and no menu reopens. Example: with a cap of 3 and
                // three skills stored, a fourth id only produces the red message.
                if (skills.size() >= RegressorConfig.archivedSkills()) {
                    NewSkillSupport.send(player, "The archive carries at most " + RegressorConfig.archivedSkills() + " skills.", ChatFormatting.RED);
                    return;
                }
                // New ids go to the end, so they are transmitted last until prioritized.
                skills.add(id);
            }
            putSkills(archive, skills);
        }
        RegressorTensuraMenus.openInitialCategory(player, category);
    }

    public static void confirmArchive(ServerPlayer player) {
        CompoundTag archive = archive(player);
        CompoundTag line = new CompoundTag();
        // The snapshot turns an empty race into the literal "unchanged" and joins the skills into
        // one ", "-separated string, so a recorded worldline holds no list.
        line.putString("race", archive.getString("race").isEmpty() ? "unchanged" : archive.getString("race"));
        line.putString("skills", String.join(", ", skills(archive)));
        ListTag worldlines = archive.getList("worldlines", Tag.TAG_COMPOUND);
        worldlines.add(line);
        // The list is put back so the new entry is stored even when no "worldlines" key existed
        // before.
        archive.put("worldlines", worldlines);
        // The size is read after the add, so the first confirmation reports "Worldline 1".
        NewSkillSupport.send(player, "Worldline " + worldlines.size() + " archived: " + line.getString("race") + " | " + line.getString("skills"), ChatFormatting.DARK_AQUA);
        openWorldlineArchive(player);
    }

    public static void prioritizeTransmission(ServerPlayer player, String id) {
        CompoundTag archive = archive(player);
        List<String> skills = skills(archive);
        // A present id moves to index 0 while the others keep their relative order, e.g. [a, b, c]
        // with c becomes [c, a, b]; an absent id leaves the list unchanged, though it is still
        // rewritten.
        if (skills.remove(id)) skills.add(0, id);
        putSkills(archive, skills);
        openTransmissionMenu(player);
    }
}
