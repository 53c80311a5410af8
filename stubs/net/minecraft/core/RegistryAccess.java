// Stand-in (stubs/) for Minecraft's RegistryAccess: the data-driven registries. Enchantments are found by their
// data JSON on the class path (data/<namespace>/enchantment/<path>.json).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen BUILTIN = new Frozen() { };

    interface Frozen extends RegistryAccess {
    }

    Map<ResourceKey<?>, Holder<?>> HOLDERS = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    default <T> Optional<Holder<T>> holder(ResourceKey<T> key) {
        ResourceLocation id = key.location();
        String path = "/data/" + id.getNamespace() + "/" + key.registry().getPath() + "/" + id.getPath() + ".json";
        if (!key.registry().equals(Registries.ENCHANTMENT.location()) || RegistryAccess.class.getResource(path) == null) return Optional.empty();
        // The JSON is only checked for, never read; vanilla decodes enchantments from it.
        return Optional.of((Holder<T>) HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>((ResourceKey<Enchantment>) k, new Enchantment(id.toString(), 1))));
    }
}
