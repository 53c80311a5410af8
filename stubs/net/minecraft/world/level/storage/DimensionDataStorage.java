// Stand-in (stubs/) for Minecraft's DimensionDataStorage: saved data by name, kept in memory; saveAndReload()
// writes every entry to NBT and reads it back, as a server restart does.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, SavedData.Factory<?>> factories = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        factories.put(name, factory);
        // No file is read; Minecraft tries saved data before the constructor.
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }

    public void saveAndReload() {
        cache.replaceAll((name, data) -> factories.get(name).deserializer().apply(data.save(new CompoundTag(), HolderLookup.Provider.EMPTY), HolderLookup.Provider.EMPTY));
    }
}
