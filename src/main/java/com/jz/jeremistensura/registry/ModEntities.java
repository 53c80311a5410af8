package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.npc.ConstellationManifestationEntity;
import com.jz.jeremistensura.starstream.NpcDokkaebiEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, JeremisTensura.MODID);

    public static final DeferredHolder<EntityType<?>, EntityType<NpcDokkaebiEntity>> NPC_DOKKAEBI = null; // pending
    public static final DeferredHolder<EntityType<?>, EntityType<NpcIncarnationEntity>> NPC_INCARNATION = null; // pending
    public static final DeferredHolder<EntityType<?>, EntityType<ConstellationManifestationEntity>> CONSTELLATION_MANIFESTATION = null; // pending

    private ModEntities() {}

    public static void init(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
