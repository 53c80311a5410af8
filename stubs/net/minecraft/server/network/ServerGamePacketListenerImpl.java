// Stand-in (stubs/) for the server side of a player's connection: packets become lines the player was shown.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) {
        String shown = packet.shown();
        if (shown != null) player.seen.add(shown);
    }
}
