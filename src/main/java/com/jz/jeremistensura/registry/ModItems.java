package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.item.FourTigerEvilCuttingSwordItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, JeremisTensura.MODID);

    public static final DeferredHolder<Item, FourTigerEvilCuttingSwordItem> FOUR_TIGER_EVIL_CUTTING_SWORD = null; // pending
    public static final DeferredHolder<Item, Item> FRUIT_OF_GOOD_AND_EVIL = null; // pending
    public static final DeferredHolder<Item, Item> SOUL_INVENTORY = null; // pending
    public static final DeferredHolder<Item, Item> SOUL_TOKEN = null; // pending

    private ModItems() {}

    public static void init(IEventBus bus) {
        ITEMS.register(bus);
    }
}
