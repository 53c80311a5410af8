// Stand-in (stubs/) for Tensura's mob effects.
package io.github.manasmods.tensura.registry.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class TensuraMobEffects {
    public static final Holder<MobEffect> FEAR = Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("tensura", "fear"), new MobEffect(MobEffectCategory.HARMFUL, 0));

    private TensuraMobEffects() {
    }

    public static Holder<MobEffect> getReference(Holder<MobEffect> effect) { return effect; }
}
