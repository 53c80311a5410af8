/*
 * Holds the mod's sound event register under the mod id and attaches it to the mod event bus in
 * init.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, JeremisTensura.MODID);

    private ModSounds() {}

    /**
     * Entries reach the sound registry only through this binding.
     */
    public static void init(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
