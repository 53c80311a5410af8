/*
 * Persists the server's subway scenario state in the overworld's saved-data storage. get loads the
 * single instance under one file name, or creates a new one. The package-private fields hold the
 * run id, phase name, two timestamps, the representative, the participant, withdrawn and cleared
 * sets, and a voter-to-candidate map. save and load mirror each other key by key, and the
 * insertion-ordered collections keep their order through a round trip. SavedData writes only when
 * marked dirty, and this class never marks itself, so code that changes these fields must do so.
 */
package com.jz.jeremistensura.scenario;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The server's Subway run (Main Scenario #4): phase idle, election, struggle or complete. */
public final class SubwayScenarioData extends SavedData {
    private static final String FILE = "jeremis_tensura_subway";
    /**
     * A new instance is made with the constructor. Stored data is read back through load.
     */
    private static final SavedData.Factory<SubwayScenarioData> FACTORY = new SavedData.Factory<>(SubwayScenarioData::new, SubwayScenarioData::load);

    UUID runId;
    /**
     * The phase is a plain string. running() counts only "election" and "struggle" as active.
     */
    String phase = "idle";
    long phaseEndsAt, nextStartAt;
    UUID representative;
    final Set<UUID> participants = new LinkedHashSet<>();
    final Set<UUID> withdrawn = new LinkedHashSet<>();
    final Map<UUID, UUID> votes = new LinkedHashMap<>();
    final Set<UUID> cleared = new LinkedHashSet<>();

    public static SubwayScenarioData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    public UUID runId() {
        return runId;
    }

    public String phase() {
        return phase;
    }

    boolean running() {
        return "election".equals(phase) || "struggle".equals(phase);
    }

    private static SubwayScenarioData load(CompoundTag tag, HolderLookup.Provider registries) {
        SubwayScenarioData data = new SubwayScenarioData();
        if (tag.hasUUID("Run")) data.runId = tag.getUUID("Run");
        if (tag.hasUUID("Representative")) data.representative = tag.getUUID("Representative");
        // A missing Phase key reads as "", which becomes "idle".
        data.phase = tag.getString("Phase").isEmpty() ? "idle" : tag.getString("Phase");
        data.phaseEndsAt = tag.getLong("PhaseEndsAt");
        data.nextStartAt = tag.getLong("NextStartAt");
        readIds(tag, "Participants", data.participants);
        readIds(tag, "Withdrawn", data.withdrawn);
        readIds(tag, "Cleared", data.cleared);
        for (Tag entry : tag.getList("Votes", Tag.TAG_COMPOUND)) {
            // getList with TAG_COMPOUND returns only compound entries, so the cast holds.
            CompoundTag vote = (CompoundTag) entry;
            data.votes.put(vote.getUUID("Voter"), vote.getUUID("Candidate"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Null ids are not written, so load leaves them null.
        if (runId != null) tag.putUUID("Run", runId);
        if (representative != null) tag.putUUID("Representative", representative);
        tag.putString("Phase", phase);
        tag.putLong("PhaseEndsAt", phaseEndsAt);
        tag.putLong("NextStartAt", nextStartAt);
        writeIds(tag, "Participants", participants);
        writeIds(tag, "Withdrawn", withdrawn);
        writeIds(tag, "Cleared", cleared);
        ListTag list = new ListTag();
        // Each map entry becomes one compound with Voter and Candidate, in insertion order.
        votes.forEach((voter, candidate) -> {
            CompoundTag vote = new CompoundTag();
            vote.putUUID("Voter", voter);
            vote.putUUID("Candidate", candidate);
            list.add(vote);
        });
        tag.put("Votes", list);
        return tag;
    }

    static void readIds(CompoundTag tag, String key, Set<UUID> into) {
        // Expects each entry to be a compound holding an "Id" UUID, the format writeIds produces.
        for (Tag entry : tag.getList(key, Tag.TAG_COMPOUND)) into.add(((CompoundTag) entry).getUUID("Id"));
    }

    static void writeIds(CompoundTag tag, String key, Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            list.add(entry);
        }
        tag.put(key, list);
    }
}
