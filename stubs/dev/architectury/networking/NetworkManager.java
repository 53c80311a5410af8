// Stand-in (stubs/) for Architectury's NetworkManager. The console is the one client: what it sends to the
// server is encoded, decoded and handed to the receiver as from its current player; what the server sends
// to a player is kept in that player's payload list.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    public enum Side { S2C, C2S }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T payload, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    private record Receiver<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {}

    private static final Map<CustomPacketPayload.Type<?>, Receiver<?>> SERVER_RECEIVERS = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, StreamCodec<?, ?>> S2C_TYPES = new HashMap<>();
    /** The player whose client the console is. */
    public static ServerPlayer clientPlayer;

    private NetworkManager() {
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        if (side == Side.C2S) SERVER_RECEIVERS.put(type, new Receiver<>(codec, receiver));
        else S2C_TYPES.put(type, codec);
    }

    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        S2C_TYPES.put(type, codec);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        Receiver<T> receiver = (Receiver<T>) SERVER_RECEIVERS.get(payload.type());
        if (receiver == null) throw new IllegalStateException("No server receiver for " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        receiver.codec().encode(buf, payload);
        T decoded = receiver.codec().decode(buf);
        ServerPlayer player = clientPlayer;
        receiver.receiver().receive(decoded, new PacketContext() {
            @Override public Player getPlayer() { return player; }
            // queue runs the task at once on the caller's thread, where Architectury hands it to
            // the server's main thread to run later.
            @Override public void queue(Runnable task) { task.run(); }
        });
    }

    public static <T extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, T payload) {
        if (!S2C_TYPES.containsKey(payload.type())) throw new IllegalStateException("Unregistered payload " + payload.type());
        // The payload is stored as it is, with no encode or decode as in a real send, so S2C
        // codecs never run.
        player.payloads.add(payload);
    }
}
