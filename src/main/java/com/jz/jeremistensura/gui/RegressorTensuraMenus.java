/*
 * Opens the list menu for one initial-archive category. It shows each option RegressorSkill offers
 * as a toggle entry, marked [x] when the player's archive already holds it, followed by a Back
 * entry. Each toggle sends "toggle|<category>|<id>".
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.skill.RegressorSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class RegressorTensuraMenus {
    private RegressorTensuraMenus() {}

    /** The choices of one archive category, each marked when the archive holds it. */
    public static void openInitialCategory(ServerPlayer player, String category) {
        CompoundTag archive = RegressorSkill.archive(player);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (String id : RegressorSkill.options(player, category)) {
            // A category may be stored as a single string or as a list of strings, and both are
            // checked. If the category holds "a", option a is marked; if it holds the list ["a",
            // "b"], both are marked.
            boolean chosen = id.equals(archive.getString(category)) || archive.getList(category, Tag.TAG_STRING).contains(StringTag.valueOf(id));
            entries.add(new TensuraListMenu.Entry((chosen ? "[x] " : "[ ] ") + id, chosen ? "Click to leave it behind" : "Click to carry it over", "toggle|" + category + "|" + id));
        }
        // Back sends "open_initial".
        entries.add(new TensuraListMenu.Entry("Back", "", "open_initial"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.REGRESSOR, "Initial Archive: " + category, "", "regressor", entries);
    }
}
