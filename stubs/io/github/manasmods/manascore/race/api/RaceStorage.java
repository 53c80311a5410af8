// Stand-in (stubs/) for ManasCore's per-entity race storage.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;
import net.minecraft.network.chat.Component;

public class RaceStorage {
    private ManasRaceInstance race;

    public Optional<ManasRaceInstance> getRace() { return Optional.ofNullable(race); }

    public boolean setRace(ManasRace race, boolean resetExistence, Component reason) {
        this.race = race == null ? null : race.createDefaultInstance();
        return true;
    }

    /**
     * Empty in this stub; in ManasCore it flags the storage for sync.
     */
    public void markDirty() {
    }
}
