// Stand-in (stubs/) for Minecraft's TagKey: the ids in the tag are listed where it is made.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location, Set<ResourceLocation> members) {
    public static <T> TagKey<T> of(String id, String... members) {
        java.util.Set<ResourceLocation> set = new java.util.HashSet<>();
        for (String m : members) set.add(ResourceLocation.parse(m));
        return new TagKey<>(ResourceLocation.parse(id), set);
    }

    public boolean contains(Holder<T> holder) { return holder.unwrapKey().map(k -> members.contains(k.location())).orElse(false); }
}
