// Stand-in (stubs/) for Minecraft's Registry: ids mapped to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final T fallback;

    public Registry(String name, T fallback) {
        this.key = ResourceKey.createRegistryKey(ResourceLocation.parse(name));
        this.fallback = fallback;
        REGISTRIES.put(key.location(), this);
    }

    public static Registry<?> byKey(ResourceKey<?> key) { return REGISTRIES.get(key.location()); }

    public static <T> Holder<T> register(Registry<T> registry, ResourceLocation id, T value) { return registry.add(id, value); }

    public Holder<T> add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        byValue.put(value, id);
        // Each call makes a new Holder, and getHolder makes another, unlike vanilla, which keeps
        // one reference per entry.
        return new Holder.Reference<>(ResourceKey.create(key, id), value);
    }

    public ResourceKey<Registry<T>> key() { return key; }
    public T get(ResourceLocation id) { return id == null ? fallback : byId.getOrDefault(id, fallback); }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public Optional<Holder<T>> getHolder(ResourceLocation id) { T value = byId.get(id); return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(ResourceKey.create(key, id), value)); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }
    public Stream<T> stream() { return byId.values().stream(); }
    public Set<Map.Entry<ResourceLocation, T>> entrySet() { return byId.entrySet(); }
}
