package com.jz.jeremistensura.race;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** A player is a Dokkaebi while their race id names one; the id's first word gives the stage (dokkaebi_egg is LOW). */
public final class DokkaebiRace {
    public enum Stage {
        LOW,
        MIDDLE,
        HIGH,
        GREAT
    }

    private DokkaebiRace() {
    }

    public static Stage currentStage(ServerPlayer player) {
        String path = RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRaceId).map(ResourceLocation::getPath).orElse("");
        if (!path.contains("dokkaebi")) return null;
        for (Stage stage : Stage.values()) if (path.startsWith(stage.name().toLowerCase(Locale.ROOT) + "_")) return stage;
        return Stage.LOW;
    }
}
