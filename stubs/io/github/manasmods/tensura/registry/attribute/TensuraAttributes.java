// Stand-in (stubs/) for Tensura's attributes.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = Attributes.register("tensura.max_spiritual_health", 100.0, 0.0, 1.0E9);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER = Attributes.register("tensura.magicule_regeneration_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> AURA_REGENERATION_MULTIPLIER = Attributes.register("tensura.aura_regeneration_multiplier", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> ABILITY_MASTERY_GAIN = Attributes.register("tensura.ability_mastery_gain", 1.0, 0.0, 1024.0);

    private TensuraAttributes() {
    }
}
