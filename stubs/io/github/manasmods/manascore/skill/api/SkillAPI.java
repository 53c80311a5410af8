// Stand-in (stubs/) for ManasCore's SkillAPI.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private static final Registrar<ManasSkill> REGISTRY = new Registrar<>("manascore:skills");
    private static final Map<LivingEntity, SkillStorage> STORAGES = new WeakHashMap<>();

    private SkillAPI() {
    }

    public static Registrar<ManasSkill> getSkillRegistry() { return REGISTRY; }

    public static ResourceKey<Registry<ManasSkill>> getSkillRegistryKey() { return REGISTRY.key(); }

    /**
     * Kept only in memory here, unlike ManasCore's saved skill storage.
     */
    public static SkillStorage getSkillsFrom(LivingEntity entity) { return STORAGES.computeIfAbsent(entity, SkillStorage::new); }
}
