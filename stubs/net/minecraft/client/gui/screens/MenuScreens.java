// Stand-in (stubs/) for Minecraft's MenuScreens.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MenuScreens {
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U> {
        /**
         * U has no bound in this stub, unlike Minecraft, where it must be a Screen that is also a
         * MenuAccess.
         */
        U create(T menu, Inventory inventory, Component title);
    }
}
