// Stand-in (stubs/) for Tensura's storages: existence per entity and the server's claimed unique skills.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ep.Existence;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class TensuraStorages {
    private static final Map<LivingEntity, Existence> EXISTENCE = new WeakHashMap<>();
    private static final Map<Level, UniqueStorage> UNIQUES = new WeakHashMap<>();

    private TensuraStorages() {
    }

    public static Existence getExistenceFrom(LivingEntity entity) { return EXISTENCE.computeIfAbsent(entity, Existence::new); }

    public static UniqueStorage getUniqueStorageFrom(Level level) { return UNIQUES.computeIfAbsent(level, l -> new UniqueStorage()); }

    public static final class UniqueStorage {
        private final Map<ResourceLocation, UUID> owners = new HashMap<>();

        public void addSkill(ResourceLocation skill, UUID owner) { owners.put(skill, owner); }
        public UUID getOwner(ResourceLocation skill) { return owners.get(skill); }
    }
}
