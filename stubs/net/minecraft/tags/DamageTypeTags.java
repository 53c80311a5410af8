// Stand-in (stubs/) for Minecraft's DamageTypeTags.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /**
     * Only fall here; Minecraft's tag also lists stalagmite.
     */
    public static final TagKey<DamageType> IS_FALL = TagKey.of("minecraft:is_fall", "minecraft:fall");

    private DamageTypeTags() {
    }
}
