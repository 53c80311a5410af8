/*
 * Keeps at most one spherical barrier per owner and decides whether two players may exchange chat.
 * `raise` adds or replaces the owner's barrier and `lower` removes it. `canShareChat` checks each
 * barrier and refuses as soon as one holds exactly one of the pair. The map is emptied when the
 * server stops.
 */
package com.jz.jeremistensura.skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/** Barriers that chat does not cross: a line is shared only by players on the same side of every barrier. */
public final class InsideBarrierManager {
    /**
     * A player is inside only in the same dimension and within the radius. Squared distances avoid
     * a square root: radius 10 admits a player 9 blocks away (81 ≤ 100).
     */
    private record Barrier(ResourceKey<Level> level, Vec3 center, double radius) {
        boolean contains(ServerPlayer player) {
            return player.level().dimension().equals(level) && player.position().distanceToSqr(center) <= radius * radius;
        }
    }

    /**
     * Keyed by owner, so a second raise replaces the first barrier rather than adding one.
     */
    private static final Map<UUID, Barrier> BARRIERS = new ConcurrentHashMap<>();
    private static boolean initialized;

    private InsideBarrierManager() {}

    public static void init() {
        // Guards against registering the stop listener twice.
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> BARRIERS.clear());
    }

    /** Raises (or moves) the owner's barrier. */
    public static void raise(UUID owner, Level level, Vec3 center, double radius) {
        BARRIERS.put(owner, new Barrier(level.dimension(), center, radius));
    }

    public static void lower(UUID owner) {
        BARRIERS.remove(owner);
    }

    public static boolean canShareChat(ServerPlayer speaker, ServerPlayer recipient) {
        for (Barrier barrier : BARRIERS.values()) {
            // Both inside or both outside passes. With no barriers the loop never runs and chat is
            // allowed.
            if (barrier.contains(speaker) != barrier.contains(recipient)) return false;
        }
        return true;
    }

    public static boolean hasChatBarriers() {
        return !BARRIERS.isEmpty();
    }
}
