/*
 * Registers the mod's races in ManasCore's race registry. The two cosmic branches carry their
 * Kind, while the entry races are anonymous ManasRace subclasses with no overrides, told apart
 * only by registry id.
 */
package com.jz.jeremistensura.registry;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.race.CosmicPlayerRace;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRaces {
    private static final DeferredRegister<ManasRace> RACES = DeferredRegister.create(RaceAPI.getRaceRegistryKey(), JeremisTensura.MODID);

    /**
     * Both cosmic holders share the CosmicPlayerRace class and differ only by kind(), so
     * PlayerRaceStats accepts either one through a single instanceof check.
     */
    public static final DeferredHolder<ManasRace, CosmicPlayerRace> CONSTELLATION = RACES.register("constellation", () -> new CosmicPlayerRace(CosmicPlayerRace.Kind.CONSTELLATION));
    public static final DeferredHolder<ManasRace, CosmicPlayerRace> DEMON_KING = RACES.register("demon_king", () -> new CosmicPlayerRace(CosmicPlayerRace.Kind.DEMON_KING));

    // The entry races ReincarnationPoolInjector seeds into Tensura's race lists.
    public static final DeferredHolder<ManasRace, ManasRace> PLAYER = RACES.register("player", () -> new ManasRace() { });
    public static final DeferredHolder<ManasRace, ManasRace> DOKKAEBI_EGG = RACES.register("dokkaebi_egg", () -> new ManasRace() { });
    public static final DeferredHolder<ManasRace, ManasRace> LESSER_OCEAN_SPIRIT = RACES.register("lesser_ocean_spirit", () -> new ManasRace() { });

    private ModRaces() {}

    public static void init(IEventBus bus) {
        RACES.register(bus);
    }
}
