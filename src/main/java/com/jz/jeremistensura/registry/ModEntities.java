/*
 * Registers three entity types in the MISC category and supplies each one's default attributes.
 * init binds the register and subscribes onAttributes to the same mod bus. The listener reads the
 * holders, which works because the attribute event fires after the entity types are registered.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.npc.ConstellationManifestationEntity;
import com.jz.jeremistensura.starstream.NpcDokkaebiEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, JeremisTensura.MODID);

    /**
     * 0.8 wide by 1.6 tall, squatter than the other two, which are 0.6 by 1.8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NpcDokkaebiEntity>> NPC_DOKKAEBI = ENTITIES.register("npc_dokkaebi",
            () -> EntityType.Builder.of(NpcDokkaebiEntity::new, MobCategory.MISC).sized(0.8F, 1.6F).build("npc_dokkaebi"));
    public static final DeferredHolder<EntityType<?>, EntityType<NpcIncarnationEntity>> NPC_INCARNATION = ENTITIES.register("npc_incarnation",
            () -> EntityType.Builder.of(NpcIncarnationEntity::new, MobCategory.MISC).sized(0.6F, 1.8F).build("npc_incarnation"));
    public static final DeferredHolder<EntityType<?>, EntityType<ConstellationManifestationEntity>> CONSTELLATION_MANIFESTATION = ENTITIES.register("constellation_manifestation",
            () -> EntityType.Builder.of(ConstellationManifestationEntity::new, MobCategory.MISC).sized(0.6F, 1.8F).build("constellation_manifestation"));

    private ModEntities() {}

    public static void init(IEventBus bus) {
        ENTITIES.register(bus);
        // Attributes come through this event, not through registration; each living entity type
        // needs its defaults supplied here.
        bus.addListener(ModEntities::onAttributes);
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Each builder comes from the entity class's own createAttributes, so stat changes belong
        // there.
        event.put(NPC_DOKKAEBI.get(), NpcDokkaebiEntity.createAttributes().build());
        event.put(NPC_INCARNATION.get(), NpcIncarnationEntity.createAttributes().build());
        event.put(CONSTELLATION_MANIFESTATION.get(), ConstellationManifestationEntity.createAttributes().build());
    }
}
