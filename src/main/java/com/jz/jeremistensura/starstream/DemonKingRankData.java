package com.jz.jeremistensura.starstream;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DemonKingRankData extends SavedData {
    public static DemonKingRankData get(MinecraftServer server) { return null; } // pending

    public int rank(UUID player) { return 0; } // pending

    public void join(UUID player) { } // pending

    public void leave(UUID player) { } // pending

    public boolean recordVictory(UUID killer, UUID defeated) { return false; } // pending

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) { return tag; } // pending
}
