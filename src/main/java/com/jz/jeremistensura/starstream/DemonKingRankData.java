/*
 * Persists one list of player ids in the overworld's saved data; the storage hands every caller of
 * get the same instance for this file name, so all code shares one order. A player's index is
 * their seat: newcomers take the bottom seat, and leaving closes the gap so everyone below moves
 * up one. Each change marks the data dirty so the game later calls save, and load rebuilds the
 * list in the saved order from the Seats string list.
 */
package com.jz.jeremistensura.starstream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The Demon King seats in order: rank #1 is the first entry. A victory over a higher seat swaps the two seats. */
public final class DemonKingRankData extends SavedData {
    private static final SavedData.Factory<DemonKingRankData> FACTORY = new SavedData.Factory<>(DemonKingRankData::new, DemonKingRankData::load);
    private final List<UUID> seats = new ArrayList<>();

    public static DemonKingRankData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "jeremis_tensura_demon_kings");
    }

    public int rank(UUID player) {
        // indexOf gives -1 for a player without a seat, so rank 0 means unseated and the top seat
        // is rank 1.
        return seats.indexOf(player) + 1;
    }

    public void join(UUID player) {
        // Joining twice does nothing and keeps the seat already held.
        if (seats.contains(player)) return;
        seats.add(player);
        setDirty();
    }

    public void leave(UUID player) {
        if (seats.remove(player)) setDirty();
    }

    public boolean recordVictory(UUID killer, UUID defeated) {
        int winner = seats.indexOf(killer), loser = seats.indexOf(defeated);
        // A lower index is a higher seat. A killer at index 3 beating index 1 swaps them: the
        // killer becomes rank 2 and the loser rank 4. Beating a lower seat, oneself or an unseated
        // player changes nothing.
        if (winner < 0 || loser < 0 || loser >= winner) return false;
        Collections.swap(seats, winner, loser);
        setDirty();
        return true;
    }

    private static DemonKingRankData load(CompoundTag tag, HolderLookup.Provider registries) {
        DemonKingRankData data = new DemonKingRankData();
        ListTag seats = tag.getList("Seats", Tag.TAG_STRING);
        for (int i = 0; i < seats.size(); i++) data.seats.add(UUID.fromString(seats.getString(i)));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        seats.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        tag.put("Seats", list);
        return tag;
    }
}
