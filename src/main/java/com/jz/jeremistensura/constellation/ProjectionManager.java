/*
 * Registers a player-tick listener, only once, that calls NpcSponsorManager.tick for each server
 * player every 20 of that player's ticks, which is about once a second. The initialized flag keeps
 * repeated init calls from adding more listeners.
 */
package com.jz.jeremistensura.constellation;

import com.jz.jeremistensura.npc.NpcSponsorManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The NPC constellations watch every player once a second: offers, and the sponsor's scenarios. */
public final class ProjectionManager {
    /**
     * Set by the first init call; without it, a second call would register another listener and
     * double the sponsor ticks.
     */
    private static boolean initialized;

    private ProjectionManager() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
            // tickCount belongs to each player, so players reach their once-a-second check on
            // different server ticks rather than all on the same one.
            if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) NpcSponsorManager.tick(player);
        });
    }
}
