/*
 * Wraps one player's entry in a shared storage tag. get builds a fresh, detached copy of that
 * entry on each call, and changes stay in memory until save writes the whole entry back and marks
 * the storage dirty. Two instances got for the same player don't see each other's changes, and
 * whichever saves last overwrites the other. Ids that fail to parse, and fragments without an
 * owner, are dropped on read. A fragment's grade is not stored; it is looked up again from the
 * registries each time a record is read or added.
 */
package com.jz.jeremistensura.story;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A player's completed Stories, awakened Giant Stories, Story fragments and counters. They are kept in the
 * overworld's saved data, not in PlayerPersisted, so save() leaves PlayerPersisted intact (CosmicAwakeningManager
 * writes its own copy of it back after saving this).
 */
public final class PlayerStoryData {
    private static final String FILE = "jeremis_tensura_stories";
    private static final SavedData.Factory<Storage> FACTORY = new SavedData.Factory<>(Storage::new, Storage::load);

    /**
     * Fragments are grouped by story and original owner, with count the total held for that pair.
     */
    public record FragmentRecord(ResourceLocation story, UUID originalOwner, StoryGrade grade, int count) {
    }

    private final Storage storage;
    /**
     * The player's UUID as text, used as this entry's key in the storage's players compound.
     */
    private final String key;
    private final Set<ResourceLocation> completed = new LinkedHashSet<>();
    private final Set<ResourceLocation> giants = new LinkedHashSet<>();
    private final List<FragmentRecord> fragments = new ArrayList<>();
    /**
     * A copy, so setDoubleCounter changes nothing in storage until save.
     */
    private final CompoundTag counters;

    private PlayerStoryData(Storage storage, String key) {
        this.storage = storage;
        this.key = key;
        // getCompound gives an empty tag for a player with no entry yet, so a new player starts
        // with nothing recorded.
        CompoundTag tag = storage.players.getCompound(key);
        readIds(tag.getList("Completed", Tag.TAG_STRING), completed);
        readIds(tag.getList("Giants", Tag.TAG_STRING), giants);
        ListTag list = tag.getList("Fragments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag fragment = list.getCompound(i);
            // tryParse gives null for a malformed id, and such a fragment is skipped.
            ResourceLocation story = ResourceLocation.tryParse(fragment.getString("Story"));
            if (story != null && fragment.hasUUID("Owner")) {
                fragments.add(new FragmentRecord(story, fragment.getUUID("Owner"), grade(story), fragment.getInt("Count")));
            }
        }
        counters = tag.getCompound("Counters").copy();
    }

    public static PlayerStoryData get(ServerPlayer player) {
        // Each call reads the stored entry anew, so keep one instance across a series of changes
        // and call save once.
        return new PlayerStoryData(player.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, FILE),
                player.getUUID().toString());
    }

    public Set<ResourceLocation> completedStories() {
        // A read-only view that follows later changes to this instance, unlike fragmentRecords,
        // which returns a copy.
        return Collections.unmodifiableSet(completed);
    }

    public Set<ResourceLocation> awakenedGiantStories() {
        return Collections.unmodifiableSet(giants);
    }

    public List<FragmentRecord> fragmentRecords() {
        return List.copyOf(fragments);
    }

    /** Records a Story (or awakens a Giant Story) of the registries; false for an unknown or already recorded id. */
    public boolean complete(ResourceLocation id) {
        // An id is tried as a Giant Story only if StoryRegistry lacks it. The set's add returns
        // false for a repeat, and nothing is stored until save.
        if (StoryRegistry.get(id).isPresent()) {
            return completed.add(id);
        }
        return GiantStoryRegistry.get(id).isPresent() && giants.add(id);
    }

    public boolean addStoryFragments(ResourceLocation story, UUID originalOwner, int count) {
        // && binds tighter than ||, so this rejects a count of zero or less, or a story found in
        // neither registry.
        if (count <= 0 || StoryRegistry.get(story).isEmpty() && GiantStoryRegistry.get(story).isEmpty()) {
            return false;
        }
        int held = 0;
        // The matching record is removed and re-added with the sum, so a topped-up pair moves to
        // the end of the list. Holding 3 and adding 2 leaves one record of 5.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).story().equals(story) && fragments.get(i).originalOwner().equals(originalOwner)) {
                held = fragments.remove(i).count();
                break;
            }
        }
        fragments.add(new FragmentRecord(story, originalOwner, grade(story), held + count));
        return true;
    }

    /** Takes up to count fragments of one story and owner; with requireAll, nothing unless all count are held. */
    public boolean removeStoryFragments(ResourceLocation story, UUID originalOwner, int count, boolean requireAll) {
        for (int i = 0; i < fragments.size(); i++) {
            FragmentRecord record = fragments.get(i);
            if (!record.story().equals(story) || !record.originalOwner().equals(originalOwner)) {
                continue;
            }
            // With requireAll, holding 2 and asking for 3 fails and keeps the 2. Without it, the 2
            // are taken and the call still returns true.
            if (requireAll && record.count() < count) {
                return false;
            }
            // Math.min caps the removal at what is held: removing 5 from 3 leaves 0 and drops the
            // record. A count of 0 leaves the record unchanged but still returns true.
            int left = record.count() - Math.min(count, record.count());
            if (left > 0) {
                fragments.set(i, new FragmentRecord(story, originalOwner, record.grade(), left));
            } else {
                fragments.remove(i);
            }
            return true;
        }
        // False when no record exists for this story and owner.
        return false;
    }

    public boolean hasCounter(String key) {
        return counters.contains(key);
    }

    public double doubleCounter(String key) {
        // A missing key reads as 0.0; use hasCounter to tell it apart from a stored zero.
        return counters.getDouble(key);
    }

    public void setDoubleCounter(String key, double value) {
        // Like every other change, this is lost unless save is called afterwards.
        counters.putDouble(key, value);
    }

    public void save() {
        CompoundTag tag = new CompoundTag();
        tag.put("Completed", writeIds(completed));
        tag.put("Giants", writeIds(giants));
        ListTag list = new ListTag();
        for (FragmentRecord record : fragments) {
            CompoundTag fragment = new CompoundTag();
            fragment.putString("Story", record.story().toString());
            fragment.putUUID("Owner", record.originalOwner());
            fragment.putInt("Count", record.count());
            list.add(fragment);
        }
        tag.put("Fragments", list);
        // Copied, so counter changes made after this save don't alter the tag already handed to
        // storage.
        tag.put("Counters", counters.copy());
        storage.players.put(key, tag);
        storage.setDirty();
    }

    private static StoryGrade grade(ResourceLocation story) {
        // A Story's own grade first, then a Giant Story's origin grade mapped to StoryGrade, and
        // LEGENDARY for a stored id found in neither registry.
        return StoryRegistry.get(story).map(StoryDefinition::grade).orElseGet(() -> GiantStoryRegistry.get(story)
                .map(giant -> giant.originGrade().storyGrade()).orElse(StoryGrade.LEGENDARY));
    }

    /**
     * Unparsable entries are skipped, and repeats collapse because the target is a set.
     */
    private static void readIds(ListTag list, Set<ResourceLocation> into) {
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) {
                into.add(id);
            }
        }
    }

    private static ListTag writeIds(Set<ResourceLocation> ids) {
        ListTag list = new ListTag();
        ids.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        return list;
    }

    private static final class Storage extends SavedData {
        /**
         * One compound per player, keyed by UUID string, holding that player's Completed, Giants,
         * Fragments and Counters.
         */
        private final CompoundTag players = new CompoundTag();

        private static Storage load(CompoundTag tag, HolderLookup.Provider registries) {
            Storage storage = new Storage();
            // players is final, so loaded entries are merged into it rather than assigned.
            storage.players.merge(tag.getCompound("Players"));
            return storage;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // Copied, so the tag written out is separate from the live players compound.
            tag.put("Players", players.copy());
            return tag;
        }
    }
}
