// Stand-in (stubs/) for NeoForge's DeferredRegister: entries are created and registered on RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<R> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<R, ? extends R>, Supplier<? extends R>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<R>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <R> DeferredRegister<R> create(ResourceKey<? extends Registry<R>> key, String namespace) { return new DeferredRegister<>(key, namespace); }

    public static <R> DeferredRegister<R> create(Registry<R> registry, String namespace) { return create(registry.key(), namespace); }

    public <T extends R> DeferredHolder<R, T> register(String name, Supplier<? extends T> factory) {
        DeferredHolder<R, T> holder = new DeferredHolder<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
        // No duplicate-name check is made here; NeoForge throws IllegalArgumentException for a
        // repeated name.
        entries.put(holder, factory);
        return holder;
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> event.register(registryKey, this::registerAll));
    }

    @SuppressWarnings("unchecked")
    private void registerAll(Registry<R> registry) {
        entries.forEach((holder, factory) -> {
            R value = factory.get();
            registry.add(holder.getId(), value);
            ((DeferredHolder<R, R>) holder).value = value;
        });
    }
}
