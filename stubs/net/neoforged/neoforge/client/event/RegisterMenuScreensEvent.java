// Stand-in (stubs/) for NeoForge's RegisterMenuScreensEvent: screens by menu type.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    public final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new HashMap<>();

    /**
     * A repeated menu type just overwrites the entry here, whereas the game throws on a duplicate
     * screen registration.
     */
    public <M extends AbstractContainerMenu, U> void register(MenuType<? extends M> type, MenuScreens.ScreenConstructor<M, U> factory) { screens.put(type, factory); }
}
