// Stand-in (stubs/) for Minecraft's client: the level and local player, absent on the console's dedicated server.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    /**
     * Never null, unlike Minecraft's offline.
     */
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public Object screen;

    public static Minecraft getInstance() { return INSTANCE; }
}
