/*
 * Holds the mod's block entity type register under the mod id; init attaches it to the mod event
 * bus so its entries reach the game registry.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, JeremisTensura.MODID);

    private ModBlockEntities() {}

    /**
     * Call once with the mod event bus during setup.
     */
    public static void init(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
