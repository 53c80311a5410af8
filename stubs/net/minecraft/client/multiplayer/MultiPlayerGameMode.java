// Stand-in (stubs/) for Minecraft's client game mode: a menu button click goes to the server's open menu
// of the console's player, as the click packet does.
package net.minecraft.client.multiplayer;

import dev.architectury.networking.NetworkManager;
import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = NetworkManager.clientPlayer;
        // Skips server spectator, stillValid checks.
        if (player != null && player.containerMenu.containerId == containerId) player.containerMenu.clickMenuButton(player, buttonId);
    }
}
