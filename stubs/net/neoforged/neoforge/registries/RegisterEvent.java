// Stand-in (stubs/) for NeoForge's RegisterEvent, posted on the mod bus once the mods are constructed.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<Registry<T>> registrar) {
        Registry<T> registry = (Registry<T>) Registry.byKey(key);
        if (registry == null) throw new IllegalArgumentException("Unknown registry " + key);
        registrar.accept(registry);
    }
}
