/*
 * Defines a server-to-client payload that carries an aura's owner id, RGB color and remaining
 * ticks. init registers the payload's codec once, and sendAura sends the payload from the server
 * to players near the owner. Registration is skipped on the physical client distribution.
 */
package com.jz.jeremistensura.network;

import dev.architectury.networking.NetworkManager;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * The S2C-only awakening aura packet and its broadcast to nearby players.
 */
public final class AwakeningNetwork {
    /**
     * Guards against registering the payload type twice if init is called again.
     */
    private static boolean initialized;

    private AwakeningNetwork() {
    }

    public record AuraState(UUID owner, int color, int remainingTicks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AuraState> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                        "jeremis_tensura", "awakening_aura"));
        /**
         * Fields are read in the same order they are written: a UUID, a fixed four-byte color,
         * then the ticks as a var-int.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AuraState> CODEC =
                StreamCodec.of((buf, state) -> {
                    buf.writeUUID(state.owner());
                    buf.writeInt(state.color());
                    buf.writeVarInt(state.remainingTicks());
                }, buf -> new AuraState(buf.readUUID(), buf.readInt(), buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        // On a physical client, init only sets the flag.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            NetworkManager.registerS2CPayloadType(AuraState.TYPE, AuraState.CODEC);
        }
    }

    public static void sendAura(ServerPlayer owner, int color, int remaining) {
        // The color is masked to its low 24 bits, dropping any alpha, and the ticks are clamped to
        // 0..2400; for example, 0xFF112233 becomes 0x112233 and 5000 becomes 2400.
        AuraState packet = new AuraState(owner.getUUID(), color & 0xFFFFFF,
                Math.max(0, Math.min(2400, remaining)));
        for (ServerPlayer observer : owner.serverLevel().players()) {
            // Squared distance avoids a square root: players in the owner's level within 96 blocks
            // receive the packet, and the owner always does.
            if (observer == owner || observer.distanceToSqr(owner) <= 96.0 * 96.0) {
                NetworkManager.sendToPlayer(observer, packet);
            }
        }
    }
}
