/*
 * Keeps one server-wide resource id as a string in the overworld's saved data under
 * "DefaultUnique", where a blank string means unset. value returns the text, or "null" when unset.
 * selectedId parses it, and set stores a new id and marks the data dirty only on change.
 */
package com.jz.jeremistensura.rule;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DefaultUniqueRuleData extends SavedData {
    private static final String FILE = "jeremis_tensura_default_unique";
    private static final Factory<DefaultUniqueRuleData> FACTORY = new Factory<>(DefaultUniqueRuleData::new, DefaultUniqueRuleData::load);

    /**
     * Stays non-null, since both set and load assign strings.
     */
    private String defaultUnique = "";

    public static DefaultUniqueRuleData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    public String value() {
        return defaultUnique == null || defaultUnique.isBlank() ? "null" : defaultUnique;
    }

    public ResourceLocation selectedId() {
        // tryParse yields null for text that is not a valid id, as it does for the unset case.
        return defaultUnique == null || defaultUnique.isBlank() ? null : ResourceLocation.tryParse(defaultUnique);
    }

    public void set(ResourceLocation id) {
        String next = id == null ? "" : id.toString();
        // The comparison uses the string form, and a null id clears the selection to the empty
        // string.
        if (next.equals(defaultUnique)) {
            return;
        }
        defaultUnique = next;
        setDirty();
    }

    private static DefaultUniqueRuleData load(CompoundTag tag, HolderLookup.Provider registries) {
        DefaultUniqueRuleData data = new DefaultUniqueRuleData();
        // getString gives an empty string for a missing key, so an absent entry loads as unset;
        // surrounding whitespace is trimmed.
        data.defaultUnique = tag.getString("DefaultUnique").trim();
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // An unset value writes no key, which load reads back as unset.
        if (defaultUnique != null && !defaultUnique.isBlank()) {
            tag.putString("DefaultUnique", defaultUnique);
        }
        return tag;
    }
}
