package com.jz.jeremistensura.gui;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Runtime gate for one-shot screens that should not open immediately.
 *
 * This never touches skill attachments or persisted data. It only keeps a short in-memory queue
 * of openers per player and runs the next one after a short delay, once the player has no
 * container open and the client reports its GUI free.
 */
public final class UnannouncedGuiGate {
    /**
     * At game time 100, a queued opener runs no earlier than tick 102.
     */
    private static final long INITIAL_DELAY_TICKS = 2L;

    private record PendingOpen(long openAt, Consumer<ServerPlayer> opener) {}

    private static final Map<UUID, ArrayDeque<PendingOpen>> PENDING = new HashMap<>();
    private static final Map<UUID, Boolean> CLIENT_GUI_FREE = new HashMap<>();

    private UnannouncedGuiGate() {}

    public static void queue(ServerPlayer player, Consumer<ServerPlayer> opener) {
        if (player == null || opener == null) return;
        PENDING.computeIfAbsent(player.getUUID(), ignored -> new ArrayDeque<>())
                .addLast(new PendingOpen(player.level().getGameTime() + INITIAL_DELAY_TICKS, opener));
    }

    public static boolean isPending(ServerPlayer player) {
        if (player == null) return false;
        ArrayDeque<PendingOpen> queue = PENDING.get(player.getUUID());
        return queue != null && !queue.isEmpty();
    }

    public static void setClientGuiFree(ServerPlayer player, boolean free) {
        if (player == null) return;
        CLIENT_GUI_FREE.put(player.getUUID(), free);
    }

    /**
     * Only the head is checked, so openers run in queue order and later ones wait behind it.
     */
    public static void tick(ServerPlayer player) {
        if (player == null) return;
        ArrayDeque<PendingOpen> queue = PENDING.get(player.getUUID());
        if (queue == null || queue.isEmpty()) return;
        PendingOpen next = queue.peekFirst();
        if (next == null) return;
        if (player.level().getGameTime() < next.openAt()) {
            // Not due yet; it remains queued untouched.
            return;
        }
        if (player.containerMenu != player.inventoryMenu) return;
        // A player whose client has never reported counts as busy and stays queued.
        if (!Boolean.TRUE.equals(CLIENT_GUI_FREE.get(player.getUUID()))) return;

        // The opener is removed before it runs, so one that throws is never retried. If it opens a
        // container, the next opener waits until that screen closes.
        queue.removeFirst();
        try {
            next.opener().accept(player);
        } catch (RuntimeException ignored) {
            // A failing opener is dropped without affecting the rest of the queue.
        }
        if (queue.isEmpty()) PENDING.remove(player.getUUID());
    }

    public static void clearRuntimeTracking(UUID playerId) {
        if (playerId == null) return;
        PENDING.remove(playerId);
        CLIENT_GUI_FREE.remove(playerId);
    }
}
