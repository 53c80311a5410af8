// Stand-in (stubs/) for Tensura's races.
package io.github.manasmods.tensura.registry.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.race.human.HumanRace;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class TensuraRaces {
    public static final Supplier<ManasRace> HUMAN = register("human", new HumanRace());
    public static final Supplier<ManasRace> HUMAN_SAINT = register("human_saint", new HumanRace());
    public static final Supplier<ManasRace> VAMPIRE_LORD = register("vampire_lord", new ManasRace() { });
    public static final Supplier<ManasRace> TRUE_DRAGONEWT = register("true_dragonewt", new ManasRace() { });

    private TensuraRaces() {
    }

    private static Supplier<ManasRace> register(String name, ManasRace race) {
        RaceAPI.getRaceRegistry().add(ResourceLocation.fromNamespaceAndPath("tensura", name), race);
        return () -> race;
    }
}
