/*
 * Keeps one root NBT compound in the overworld's saved-data storage under the key
 * "jeremis_salesman", split into named sub-compounds. get loads it or creates an empty one, load
 * and save copy the whole root, and section hands out live child compounds for callers to edit.
 */
package com.jz.jeremistensura.skill;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class SalesmanSavedData extends SavedData {
    public CompoundTag root = new CompoundTag();

    public static SalesmanSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SalesmanSavedData::new, SalesmanSavedData::load),
                "jeremis_salesman"
        );
    }

    private static SalesmanSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        SalesmanSavedData data = new SalesmanSavedData();
        // Copying keeps the loaded data separate from the tag object handed in by the storage.
        data.root = tag.copy();
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Returns a copy of the root and ignores the tag passed in.
        return this.root.copy();
    }

    /**
     * Creates an empty compound on first access, then returns the stored child itself, so edits go
     * straight into root; SavedData only writes when marked dirty, so callers need setDirty for
     * edits to be saved.
     */
    public CompoundTag section(String key) {
        if (!this.root.contains(key)) {
            this.root.put(key, new CompoundTag());
        }
        return this.root.getCompound(key);
    }
}
