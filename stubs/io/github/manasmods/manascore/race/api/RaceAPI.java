// Stand-in (stubs/) for ManasCore's RaceAPI.
package io.github.manasmods.manascore.race.api;

import dev.architectury.registry.registries.Registrar;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private static final Registrar<ManasRace> REGISTRY = new Registrar<>("manascore:races");
    private static final Map<LivingEntity, RaceStorage> STORAGES = new WeakHashMap<>();

    private RaceAPI() {
    }

    public static Registrar<ManasRace> getRaceRegistry() { return REGISTRY; }

    public static ResourceKey<Registry<ManasRace>> getRaceRegistryKey() { return REGISTRY.key(); }

    /**
     * Kept only in memory here, unlike ManasCore's saved race storage.
     */
    public static RaceStorage getRaceFrom(LivingEntity entity) { return STORAGES.computeIfAbsent(entity, e -> new RaceStorage()); }
}
