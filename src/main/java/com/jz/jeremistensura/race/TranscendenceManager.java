package com.jz.jeremistensura.race;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.server.level.ServerPlayer;

public final class TranscendenceManager {
    private TranscendenceManager() {
    }

    /** The player's Transcendent stage, or null when the player is not a Transcendent. */
    public static TranscendentRace.Stage currentStage(ServerPlayer player) {
        return RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null) instanceof TranscendentRace race
                ? race.stage() : null;
    }

    /** The 7th stage is final: it passes beyond Constellation and Demon King awakening. */
    public static boolean canChooseCosmicRace(ServerPlayer player) {
        return currentStage(player) != TranscendentRace.Stage.SEVENTH;
    }
}
