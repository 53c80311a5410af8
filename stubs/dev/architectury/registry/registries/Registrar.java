// Stand-in (stubs/) for Architectury's Registrar: a registry with id lookups.
package dev.architectury.registry.registries;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class Registrar<T> extends Registry<T> {
    public Registrar(String name) { super(name, null); }

    public ResourceLocation getId(T value) { return getKey(value); }
    public Set<ResourceLocation> getIds() { return keySet(); }
}
