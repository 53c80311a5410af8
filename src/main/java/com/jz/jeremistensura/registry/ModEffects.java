/*
 * Holds the mod's mob effect register under the mod id and attaches it to the mod event bus in
 * init.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, JeremisTensura.MODID);

    private ModEffects() {}

    /**
     * Entries reach the effect registry only through this binding.
     */
    public static void init(IEventBus bus) {
        EFFECTS.register(bus);
    }
}
