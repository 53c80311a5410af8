/*
 * Decides whether a server player counts as the Player race, gated by a game rule and answered
 * from the race that ManasCore reports for them.
 */
package com.jz.jeremistensura.race;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.registry.ModGameRules;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerRaceStats {
    /**
     * Registry id "<modid>:player", the same id ModRaces registers the plain Player race under.
     */
    private static final ResourceLocation PLAYER = ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, "player");

    private PlayerRaceStats() {
    }

    /** The Player race itself or one of its branches (Transcendent, Constellation, Demon King). */
    public static boolean isPlayerRace(ServerPlayer player) {
        // With the game rule off nobody counts, not even a Transcendent or a cosmic branch.
        if (!player.level().getGameRules().getBoolean(ModGameRules.PLAYER_RACE_ENABLED)) return false;
        // A player with no race yields null, which fails each of the checks below.
        ManasRace race = RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null);
        return race instanceof TranscendentRace || race instanceof CosmicPlayerRace
                || race != null && PLAYER.equals(race.getRegistryName());
    }
}
