/*
 * Registers the single list menu type behind TensuraListMenu and binds it to the mod bus in init.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.gui.TensuraListMenu;

import dev.architectury.registry.menu.MenuRegistry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, JeremisTensura.MODID);

    /**
     * Architectury's extended menu type: the client-side constructor also receives the extra data
     * buffer that the server writes when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TensuraListMenu>> TENSURA_LIST_MENU = MENUS.register("tensura_list_menu", () -> MenuRegistry.ofExtended(TensuraListMenu::new));

    private ModMenus() {}

    public static void init(IEventBus bus) {
        MENUS.register(bus);
    }
}
