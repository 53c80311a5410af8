/*
 * Holds the mod's block register under the mod id and attaches it to the mod event bus in init.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, JeremisTensura.MODID);

    private ModBlocks() {}

    /**
     * Entries reach the block registry only through this binding.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
