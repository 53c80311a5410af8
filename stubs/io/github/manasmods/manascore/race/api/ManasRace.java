// Stand-in (stubs/) for ManasCore's ManasRace.
package io.github.manasmods.manascore.race.api;

import net.minecraft.resources.ResourceLocation;

public abstract class ManasRace {
    public ResourceLocation getRegistryName() { return RaceAPI.getRaceRegistry().getId(this); }

    public ManasRaceInstance createDefaultInstance() { return new ManasRaceInstance(this); }
}
