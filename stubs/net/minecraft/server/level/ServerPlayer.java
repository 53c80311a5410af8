// Stand-in (stubs/) for Minecraft's ServerPlayer: what it is shown is kept in order for the console and tests.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    private static int nextContainerId = 1;
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Everything this player was shown (chat, action bar, titles, packets), oldest first. */
    public final List<String> seen = new ArrayList<>();
    /** Payloads the server sent to this player's client. */
    public final List<CustomPacketPayload> payloads = new ArrayList<>();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override public void sendSystemMessage(Component message) { seen.add(message.getString()); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) displayClientMessage(message, true); else sendSystemMessage(message);
    }

    @Override public void displayClientMessage(Component message, boolean actionBar) { seen.add(actionBar ? "[action bar] " + message.getString() : message.getString()); }

    /**
     * Ids come from one counter shared by all players that never wraps, an open menu is not closed
     * first, and a null menu still yields an id, unlike Minecraft, which cycles 1 to 100 per
     * player, closes the current menu first and returns empty for null.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        int id = nextContainerId++;
        containerMenu = provider.createMenu(id, getInventory(), this);
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, containerMenu));
        return OptionalInt.of(id);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        super.closeContainer();
    }

    /** Copies what survives a respawn from the old player object, as the server does. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
        }
        if (old.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompound("PlayerPersisted").copy());
        }
        permissionLevel = old.permissionLevel;
        setPos(old.getX(), old.getY(), old.getZ());
    }
}
