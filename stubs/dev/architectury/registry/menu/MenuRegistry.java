// Stand-in (stubs/) for Architectury's MenuRegistry: opening an extended menu writes its data and sets the
// player's open menu.
package dev.architectury.registry.menu;

import java.util.function.Consumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuRegistry {
    @FunctionalInterface
    public interface ExtendedMenuTypeFactory<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory, FriendlyByteBuf buf);
    }

    private MenuRegistry() {
    }

    public static <T extends AbstractContainerMenu> MenuType<T> ofExtended(ExtendedMenuTypeFactory<T> factory) { return new MenuType<>(); }

    public static void openExtendedMenu(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> bufWriter) {
        // The written buffer is thrown away and the factory given to ofExtended is never called,
        // so the client-side menu is never built from this data.
        bufWriter.accept(new FriendlyByteBuf());
        if (player.containerMenu != player.inventoryMenu) player.closeContainer();
        player.openMenu(provider);
    }
}
