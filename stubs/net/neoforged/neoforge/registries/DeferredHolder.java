// Stand-in (stubs/) for NeoForge's DeferredHolder: filled when its register's RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    T value;

    DeferredHolder(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }

    @Override
    public T get() {
        // Returns only the stored value, whereas NeoForge's holder looks it up in its registry.
        if (value == null) throw new NullPointerException("Registry object not present: " + id);
        return value;
    }
}
