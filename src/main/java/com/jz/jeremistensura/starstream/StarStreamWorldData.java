/*
 * Keeps the star stream feature's world-wide state in the overworld's saved data. This covers
 * claimed first completions and per-owner channel state: activity that decays with ticks, viewer
 * presence counts, a short feed, and the last donation and message ticks. It also holds
 * viewer-to-owner assignments, pending membership revocations for players and NPCs, reserved NPC
 * names, dormant snapshots, recall generations, escort checkpoints and a ritual cooldown. Callers
 * get the shared instance through get, and mutators call setDirty so the game writes the data when
 * it saves. load rebuilds each map from the tag that save wrote and skips entries whose UUID
 * strings do not parse.
 */
package com.jz.jeremistensura.starstream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class StarStreamWorldData extends SavedData {
    /**
     * Name of the file in the world's data storage; changing it leaves previously saved data
     * unread.
     */
    private static final String FILE = "jeremis_tensura_star_stream";
    /**
     * Pairs the no-argument constructor, used when no saved file exists, with load, used for an
     * existing save; computeIfAbsent in get chooses between them.
     */
    private static final SavedData.Factory<StarStreamWorldData> FACTORY = new SavedData.Factory<>(
            StarStreamWorldData::new,
            StarStreamWorldData::load
    );

    /**
     * Per-owner channel record. addActivity and load keep activity within 0..100. activityTick is
     * the tick decay was last applied at, and 0 means decay has not started. frequent maps a
     * viewer name to a presence count, and addFeed keeps feed at 12 lines or fewer, oldest first.
     */
    private static final class ChannelState {
        double activity;
        long activityTick;
        long lastDonationTick;
        long lastMessageTick;
        final Map<String, Integer> frequent = new LinkedHashMap<>();
        final List<String> feed = new ArrayList<>();
    }

    /**
     * Run ids already claimed; as a set, each run can be claimed once.
     */
    private final Set<UUID> claimedFirstCompletions = new LinkedHashSet<>();
    private final Map<UUID, ChannelState> channels = new LinkedHashMap<>();
    /**
     * Keyed by viewer name with the owning channel as value, so a viewer belongs to at most one
     * owner at a time.
     */
    private final Map<String, UUID> viewerAssignments = new LinkedHashMap<>();
    /**
     * Keyed by member with the revoking owner as value, so a member has at most one pending
     * revocation and a later revoke replaces the earlier owner.
     */
    private final Map<UUID, UUID> revokedPlayerMemberships = new LinkedHashMap<>();
    private final Map<UUID, UUID> revokedNpcMemberships = new LinkedHashMap<>();
    private final Map<String, UUID> npcDokkaebiNames = new LinkedHashMap<>();
    /**
     * Snapshots keyed by entity UUID; each may hold a DormantEscorts list that
     * forgetDokkaebiEscort edits in place.
     */
    private final Map<UUID, CompoundTag> dormantDokkaebis = new LinkedHashMap<>();
    /**
     * Per-entity counter; an absent entry reads as 0.
     */
    private final Map<UUID, Long> dokkaebiRecallGenerations = new LinkedHashMap<>();
    /**
     * Per owner, a compound keyed by escort UUID string whose values are that escort's snapshot.
     */
    private final Map<UUID, CompoundTag> dokkaebiEscortCheckpoints = new LinkedHashMap<>();
    /**
     * Tick until which the ritual is on cooldown; the setter, getter, load and save all clamp it
     * to zero or more.
     */
    private long dokkaebiRitualCooldownUntil;

    /**
     * Returns the instance stored with the overworld, loading it from FILE on first use in this
     * session or creating an empty one.
     */
    public static StarStreamWorldData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    /**
     * True only on the first call for a given run; a repeat or a null run returns false because
     * Set.add reports the duplicate.
     */
    public boolean claimFirstCompletion(UUID run) {
        if (run == null || !claimedFirstCompletions.add(run)) {
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Succeeds when the name is free or already held by the same entity, and re-reserving an owned
     * name does not mark dirty. For example, with "A" held by X, reserving "A" for Y is false and
     * reserving it for X is true.
     */
    public boolean reserveDokkaebiName(String name, UUID entity) {
        if (name == null || name.isBlank() || entity == null) {
            return false;
        }

        UUID current = npcDokkaebiNames.get(name);
        if (current != null && !current.equals(entity)) {
            return false;
        }
        if (current == null) {
            npcDokkaebiNames.put(name, entity);
            setDirty();
        }
        return true;
    }

    /**
     * Only the current holder can release; a name held by another entity or by nobody is left as
     * it is.
     */
    public void releaseDokkaebiName(String name, UUID entity) {
        if (name == null || entity == null || !entity.equals(npcDokkaebiNames.get(name))) {
            return;
        }
        npcDokkaebiNames.remove(name);
        setDirty();
    }

    /**
     * Stores a copy, so the caller's later edits don't reach the saved data; an earlier snapshot
     * for the same id is replaced.
     */
    public void storeDormantDokkaebi(UUID id, CompoundTag snapshot) {
        dormantDokkaebis.put(id, snapshot.copy());
        setDirty();
    }

    /**
     * Returns a copy, or null when no snapshot is stored for the id.
     */
    public CompoundTag dormantDokkaebi(UUID id) {
        CompoundTag snapshot = dormantDokkaebis.get(id);
        return snapshot == null ? null : snapshot.copy();
    }

    /**
     * Immutable copy of the ids in insertion order, so callers can remove dormant entries while
     * iterating over it.
     */
    public List<UUID> dormantDokkaebiIds() {
        return List.copyOf(dormantDokkaebis.keySet());
    }

    /**
     * Marks dirty only when an entry was actually removed.
     */
    public void removeDormantDokkaebi(UUID id) {
        if (dormantDokkaebis.remove(id) != null) {
            setDirty();
        }
    }

    public long dokkaebiRecallGeneration(UUID id) {
        return dokkaebiRecallGenerations.getOrDefault(id, 0L);
    }

    /**
     * Adds one to the current value, so an unseen id yields 1 and a stored 3 yields 4.
     */
    public long advanceDokkaebiRecallGeneration(UUID id) {
        long next = dokkaebiRecallGeneration(id) + 1L;
        dokkaebiRecallGenerations.put(id, next);
        setDirty();
        return next;
    }

    /**
     * Creates the owner's compound on first use and overwrites any earlier snapshot for the same
     * escort.
     */
    public void checkpointDokkaebiEscort(UUID owner, UUID escort, CompoundTag snapshot) {
        dokkaebiEscortCheckpoints.computeIfAbsent(owner, ignored -> new CompoundTag())
                .put(escort.toString(), snapshot.copy());
        setDirty();
    }

    /**
     * Always returns a fresh tag, empty when the owner has none, so changes to it never alter
     * stored checkpoints.
     */
    public CompoundTag dokkaebiEscortCheckpoints(UUID owner) {
        CompoundTag stored = dokkaebiEscortCheckpoints.get(owner);
        return stored == null ? new CompoundTag() : stored.copy();
    }

    /**
     * Removes the escort from both the owner's checkpoints and the DormantEscorts list of the
     * owner's dormant snapshot. An owner whose checkpoint compound becomes empty is dropped
     * entirely.
     */
    public void forgetDokkaebiEscort(UUID owner, UUID escort) {
        CompoundTag checkpoints = dokkaebiEscortCheckpoints.get(owner);
        if (checkpoints != null) {
            checkpoints.remove(escort.toString());
            if (checkpoints.isEmpty()) {
                dokkaebiEscortCheckpoints.remove(owner);
            }
        }
        CompoundTag host = dormantDokkaebis.get(owner);
        if (host != null) {
            // getList returns the snapshot's own list when it exists with compound elements, so
            // removals below change the stored snapshot; otherwise it yields a detached empty
            // list.
            ListTag escorts = host.getList("DormantEscorts", Tag.TAG_COMPOUND);
            // Walks backwards so removing index i does not shift entries still to be checked;
            // every entry with this UUID is removed.
            for (int i = escorts.size() - 1; i >= 0; i--) {
                CompoundTag saved = escorts.getCompound(i);
                if (saved.hasUUID("UUID") && escort.equals(saved.getUUID("UUID"))) {
                    escorts.remove(i);
                }
            }
        }
        // Marks dirty even when neither map held the escort.
        setDirty();
    }

    public long dokkaebiRitualCooldownUntil() {
        return Math.max(0L, dokkaebiRitualCooldownUntil);
    }

    public void setDokkaebiRitualCooldownUntil(long tick) {
        dokkaebiRitualCooldownUntil = Math.max(0L, tick);
        setDirty();
    }

    /**
     * Records that owner revoked member; consumePlayerRevocation later clears the record once.
     */
    public void revokePlayerMembership(UUID owner, UUID member) {
        if (owner == null || member == null) {
            return;
        }
        revokedPlayerMemberships.put(member, owner);
        setDirty();
    }

    /**
     * Removes the record and returns true only when the pending revocation came from this owner; a
     * revocation by another owner stays in place.
     */
    public boolean consumePlayerRevocation(UUID owner, UUID member) {
        if (owner == null || member == null || !owner.equals(revokedPlayerMemberships.get(member))) {
            return false;
        }
        revokedPlayerMemberships.remove(member);
        setDirty();
        return true;
    }

    /**
     * Drops any pending revocation for the member, whichever owner made it.
     */
    public void clearPlayerRevocation(UUID member) {
        if (member != null && revokedPlayerMemberships.remove(member) != null) {
            setDirty();
        }
    }

    /**
     * Same scheme as player revocations, kept in its own map so a player and an NPC entry never
     * overwrite each other.
     */
    public void revokeNpcMembership(UUID owner, UUID member) {
        if (owner == null || member == null) {
            return;
        }
        revokedNpcMemberships.put(member, owner);
        setDirty();
    }

    public boolean consumeNpcRevocation(UUID owner, UUID member) {
        if (owner == null || member == null || !owner.equals(revokedNpcMemberships.get(member))) {
            return false;
        }
        revokedNpcMemberships.remove(member);
        setDirty();
        return true;
    }

    public void clearNpcRevocation(UUID member) {
        if (member != null && revokedNpcMemberships.remove(member) != null) {
            setDirty();
        }
    }

    /**
     * Creates the channel on first query and applies decay up to now; on the first call decay only
     * records now as its start tick. No setDirty here, so decay alone is persisted only once
     * something else marks the data dirty.
     */
    public double activity(UUID owner, long now) {
        if (owner == null) {
            return 0.0;
        }
        ChannelState state = channels.computeIfAbsent(owner, ignored -> new ChannelState());
        decay(state, now);
        return state.activity;
    }

    /**
     * Decays first so the amount adds to the current value, then clamps to 0..100; for example 95
     * plus 10 gives 100, and 5 minus 8 gives 0. NaN and infinite amounts are ignored.
     */
    public void addActivity(UUID owner, double amount, long now) {
        if (owner == null || !Double.isFinite(amount)) {
            return;
        }
        ChannelState state = channels.computeIfAbsent(owner, ignored -> new ChannelState());
        decay(state, now);
        state.activity = Math.max(0.0, Math.min(100.0, state.activity + amount));
        setDirty();
    }

    public UUID assignment(String viewer) {
        return viewer == null ? null : viewerAssignments.get(viewer);
    }

    /**
     * A null owner removes the viewer's assignment. put and remove both return the previous owner,
     * and dirty is set only when the stored owner actually changes.
     */
    public void assign(String viewer, UUID owner) {
        if (viewer == null || viewer.isBlank()) {
            return;
        }
        UUID previous = owner == null ? viewerAssignments.remove(viewer) : viewerAssignments.put(viewer, owner);
        if ((previous == null && owner != null) || (previous != null && !previous.equals(owner))) {
            setDirty();
        }
    }

    /**
     * Map.copyOf rejects null values; assign keeps none by removing on a null owner.
     */
    public Map<String, UUID> assignments() {
        return Map.copyOf(viewerAssignments);
    }

    /**
     * Viewer names assigned to this owner, sorted alphabetically.
     */
    public List<String> viewers(UUID owner) {
        if (owner == null) {
            return List.of();
        }
        return viewerAssignments.entrySet().stream()
                .filter(entry -> owner.equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .sorted()
                .toList();
    }

    /**
     * Adds one presence per call, capped at 10,000 so the count cannot overflow.
     */
    public void recordViewerPresence(UUID owner, String viewer) {
        if (owner == null || viewer == null || viewer.isBlank()) {
            return;
        }
        ChannelState state = channels.computeIfAbsent(owner, ignored -> new ChannelState());
        state.frequent.put(viewer, Math.min(10_000, state.frequent.getOrDefault(viewer, 0) + 1));
        setDirty();
    }

    /**
     * An unknown channel or a null viewer reads as 0.
     */
    public int frequency(UUID owner, String viewer) {
        ChannelState state = channels.get(owner);
        return state == null || viewer == null ? 0 : Math.max(0, state.frequent.getOrDefault(viewer, 0));
    }

    /**
     * Highest counts first, ties broken by name, and a negative limit acts as 0. For example,
     * {b=3, a=3, c=5} with limit 2 gives [c, a].
     */
    public List<String> frequentViewers(UUID owner, int limit) {
        ChannelState state = channels.get(owner);
        if (state == null) {
            return List.of();
        }
        return state.frequent.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue()
                        .reversed()
                        .thenComparing(Map.Entry::getKey))
                .limit(Math.max(0, limit))
                .map(Map.Entry::getKey)
                .toList();
    }

    public long lastDonationTick(UUID owner) {
        ChannelState state = channels.get(owner);
        return state == null ? 0L : state.lastDonationTick;
    }

    /**
     * Negative ticks are stored as 0, the same value lastDonationTick returns for an unknown
     * owner.
     */
    public void setLastDonationTick(UUID owner, long tick) {
        if (owner == null) {
            return;
        }
        channels.computeIfAbsent(owner, ignored -> new ChannelState()).lastDonationTick = Math.max(0L, tick);
        setDirty();
    }

    public long lastMessageTick(UUID owner) {
        ChannelState state = channels.get(owner);
        return state == null ? 0L : state.lastMessageTick;
    }

    public void setLastMessageTick(UUID owner, long tick) {
        if (owner == null) {
            return;
        }
        channels.computeIfAbsent(owner, ignored -> new ChannelState()).lastMessageTick = Math.max(0L, tick);
        setDirty();
    }

    /**
     * Line breaks become spaces and text is cut to 180 characters, so each entry is one line. The
     * oldest entries are then dropped until 12 remain.
     */
    public void addFeed(UUID owner, String line) {
        if (owner == null || line == null || line.isBlank()) {
            return;
        }
        ChannelState state = channels.computeIfAbsent(owner, ignored -> new ChannelState());
        String safe = line.replace('\n', ' ').replace('\r', ' ');
        state.feed.add(safe.length() > 180 ? safe.substring(0, 180) : safe);
        while (state.feed.size() > 12) {
            state.feed.remove(0);
        }
        setDirty();
    }

    /**
     * Copy of the feed, oldest line first.
     */
    public List<String> feed(UUID owner) {
        ChannelState state = channels.get(owner);
        return state == null ? List.of() : List.copyOf(state.feed);
    }

    /**
     * Linear decay of one point per 6,000 elapsed ticks. For example, activity 50 last updated at
     * tick 1,000 and read at 13,000 becomes 48. A non-positive activityTick sets the tick to now
     * without decaying, and a now that is not later leaves both activity and tick unchanged.
     */
    private static void decay(ChannelState state, long now) {
        if (state.activityTick <= 0L) {
            state.activityTick = Math.max(0L, now);
            return;
        }
        long elapsed = Math.max(0L, now - state.activityTick);
        if (elapsed <= 0L) {
            return;
        }
        state.activity = Math.max(0.0, state.activity - elapsed / 6_000.0);
        state.activityTick = now;
    }

    /**
     * Missing keys read as zero, empty text or empty compounds and lists, so an empty tag yields
     * empty data.
     */
    private static StarStreamWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        StarStreamWorldData data = new StarStreamWorldData();
        data.dokkaebiRitualCooldownUntil = Math.max(0L, tag.getLong("DokkaebiRitualCooldownUntil"));
        // Run ids are stored as one semicolon-joined string; blank pieces and malformed ids are
        // skipped.
        for (String raw : tag.getString("ClaimedFirstCompletions").split(";")) {
            try {
                if (!raw.isBlank()) {
                    data.claimedFirstCompletions.add(UUID.fromString(raw));
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        ListTag storedChannels = tag.getList("Channels", Tag.TAG_COMPOUND);
        for (int i = 0; i < storedChannels.size(); i++) {
            CompoundTag stored = storedChannels.getCompound(i);
            // A channel entry without an Owner UUID is dropped.
            if (!stored.hasUUID("Owner")) {
                continue;
            }
            ChannelState state = new ChannelState();
            state.activity = Math.max(0.0, Math.min(100.0, stored.getDouble("Activity")));
            // Ticks are taken as stored, without clamping.
            state.activityTick = stored.getLong("ActivityTick");
            state.lastDonationTick = stored.getLong("LastDonationTick");
            state.lastMessageTick = stored.getLong("LastMessageTick");

            CompoundTag frequent = stored.getCompound("Frequent");
            for (String key : frequent.getAllKeys()) {
                // Negative stored counts become 0.
                state.frequent.put(key, Math.max(0, frequent.getInt(key)));
            }

            ListTag feed = stored.getList("Feed", Tag.TAG_STRING);
            for (int j = 0; j < feed.size(); j++) {
                // Lines are read without the 12-line trim; addFeed applies it on the next append.
                state.feed.add(feed.getString(j));
            }
            data.channels.put(stored.getUUID("Owner"), state);
        }

        CompoundTag assignments = tag.getCompound("Assignments");
        for (String viewer : assignments.getAllKeys()) {
            try {
                // An assignment whose value is not a valid UUID is dropped.
                data.viewerAssignments.put(viewer, UUID.fromString(assignments.getString(viewer)));
            } catch (IllegalArgumentException ignored) {
            }
        }

        readUuidMap(tag.getCompound("RevokedPlayers"), data.revokedPlayerMemberships);
        readUuidMap(tag.getCompound("RevokedNpcs"), data.revokedNpcMemberships);

        CompoundTag names = tag.getCompound("NpcDokkaebiNames");
        for (String name : names.getAllKeys()) {
            try {
                data.npcDokkaebiNames.put(name, UUID.fromString(names.getString(name)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        CompoundTag dormant = tag.getCompound("DormantDokkaebis");
        for (String id : dormant.getAllKeys()) {
            try {
                // Copies so the loaded data shares no tags with the input.
                data.dormantDokkaebis.put(UUID.fromString(id), dormant.getCompound(id).copy());
            } catch (IllegalArgumentException ignored) {
            }
        }
        CompoundTag generations = tag.getCompound("DokkaebiRecallGenerations");
        for (String id : generations.getAllKeys()) {
            try {
                data.dokkaebiRecallGenerations.put(UUID.fromString(id), generations.getLong(id));
            } catch (IllegalArgumentException ignored) {
            }
        }
        CompoundTag escortCheckpoints = tag.getCompound("DokkaebiEscortCheckpoints");
        for (String owner : escortCheckpoints.getAllKeys()) {
            try {
                data.dokkaebiEscortCheckpoints.put(UUID.fromString(owner),
                        escortCheckpoints.getCompound(owner).copy());
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    /**
     * Writes each field under the key load reads back, so a field added to one method needs the
     * other changed in step.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("DokkaebiRitualCooldownUntil", Math.max(0L, dokkaebiRitualCooldownUntil));
        // Joins run ids with ';', the separator load splits on.
        StringBuilder claimed = new StringBuilder();
        for (UUID run : claimedFirstCompletions) {
            if (!claimed.isEmpty()) {
                claimed.append(';');
            }
            claimed.append(run);
        }
        tag.putString("ClaimedFirstCompletions", claimed.toString());

        ListTag storedChannels = new ListTag();
        for (Map.Entry<UUID, ChannelState> entry : channels.entrySet()) {
            ChannelState state = entry.getValue();
            CompoundTag stored = new CompoundTag();
            stored.putUUID("Owner", entry.getKey());
            stored.putDouble("Activity", state.activity);
            stored.putLong("ActivityTick", state.activityTick);
            stored.putLong("LastDonationTick", state.lastDonationTick);
            stored.putLong("LastMessageTick", state.lastMessageTick);

            CompoundTag frequent = new CompoundTag();
            // Viewer names become compound keys with their counts as int values.
            state.frequent.forEach(frequent::putInt);
            stored.put("Frequent", frequent);

            ListTag feed = new ListTag();
            for (String line : state.feed) {
                feed.add(StringTag.valueOf(line));
            }
            stored.put("Feed", feed);
            storedChannels.add(stored);
        }
        tag.put("Channels", storedChannels);

        CompoundTag assignments = new CompoundTag();
        // Owners are written as UUID strings, which load parses with UUID.fromString.
        viewerAssignments.forEach((viewer, owner) -> assignments.putString(viewer, owner.toString()));
        tag.put("Assignments", assignments);
        tag.put("RevokedPlayers", writeUuidMap(revokedPlayerMemberships));
        tag.put("RevokedNpcs", writeUuidMap(revokedNpcMemberships));

        CompoundTag names = new CompoundTag();
        npcDokkaebiNames.forEach((name, id) -> names.putString(name, id.toString()));
        tag.put("NpcDokkaebiNames", names);
        CompoundTag dormant = new CompoundTag();
        // Writes copies so the saved tag does not alias live snapshots.
        dormantDokkaebis.forEach((id, snapshot) -> dormant.put(id.toString(), snapshot.copy()));
        tag.put("DormantDokkaebis", dormant);
        CompoundTag generations = new CompoundTag();
        dokkaebiRecallGenerations.forEach((id, generation) ->
                generations.putLong(id.toString(), generation));
        tag.put("DokkaebiRecallGenerations", generations);
        CompoundTag escortCheckpoints = new CompoundTag();
        dokkaebiEscortCheckpoints.forEach((owner, snapshots) ->
                escortCheckpoints.put(owner.toString(), snapshots.copy()));
        tag.put("DokkaebiEscortCheckpoints", escortCheckpoints);
        return tag;
    }

    /**
     * Keys and values are UUID strings; a pair where either does not parse is skipped.
     */
    private static void readUuidMap(CompoundTag stored, Map<UUID, UUID> output) {
        for (String rawMember : stored.getAllKeys()) {
            try {
                output.put(UUID.fromString(rawMember), UUID.fromString(stored.getString(rawMember)));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Writes member keys with owner values as strings, the layout readUuidMap reads back.
     */
    private static CompoundTag writeUuidMap(Map<UUID, UUID> values) {
        CompoundTag stored = new CompoundTag();
        values.forEach((member, owner) -> stored.putString(member.toString(), owner.toString()));
        return stored;
    }
}
