/*
 * Server-wide saved data for player sponsorship, fetched from the overworld's data storage so
 * every caller shares one instance. Three maps hold the state: sponsor by incarnation, pending
 * offer by target, and owner by lowercase nickname. Keying by incarnation and target means each
 * player has at most one sponsor and one pending offer. Each mutator calls setDirty so the game
 * writes the change out, and save and load round-trip the maps as lists of NBT compounds.
 */
package com.jz.jeremistensura.constellation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** Player constellations: who sponsors whom, pending sponsorship offers, and the registered nicknames. */
public final class ConstellationData extends SavedData {
    private static final String FILE = "jeremis_tensura_constellations";
    private static final Factory<ConstellationData> FACTORY = new Factory<>(ConstellationData::new, ConstellationData::load);

    private final Map<UUID, UUID> sponsors = new HashMap<>();
    private final Map<UUID, UUID> offers = new HashMap<>();
    private final Map<String, UUID> nicknames = new HashMap<>();

    private ConstellationData() {
    }

    public static ConstellationData get(MinecraftServer server) {
        // Loads the saved file through load on first use, or creates an empty instance, and
        // returns the cached instance afterwards.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    /** The players whose sponsor is this player. */
    public static Set<UUID> incarnations(ServerPlayer sponsor) {
        // Scans every binding, since sponsors is keyed by incarnation; an empty set means the
        // player sponsors nobody.
        Set<UUID> out = new HashSet<>();
        get(sponsor.getServer()).sponsors.forEach((incarnation, owner) -> {
            if (owner.equals(sponsor.getUUID())) out.add(incarnation);
        });
        return out;
    }

    public UUID sponsorOf(UUID incarnation) {
        return sponsors.get(incarnation);
    }

    public void bind(UUID sponsor, UUID incarnation) {
        sponsors.put(incarnation, sponsor);
        // Clearing the offer means offerTo reports nothing once the offer has been accepted.
        offers.remove(incarnation);
        setDirty();
    }

    public void release(UUID incarnation) {
        // Marks dirty only when a binding actually existed.
        if (sponsors.remove(incarnation) != null) setDirty();
    }

    public UUID offerTo(UUID target) {
        return offers.get(target);
    }

    public void offer(UUID sponsor, UUID target) {
        // A new offer replaces any earlier one to the same target.
        offers.put(target, sponsor);
        setDirty();
    }

    public UUID nicknameOwner(String nickname) {
        return nicknames.get(nickname.toLowerCase(Locale.ROOT));
    }

    /** A player holds one nickname; registering another frees the old one. */
    public void registerNickname(UUID owner, String nickname) {
        // Drops every name this owner held first, so the owner ends with one. The put itself
        // doesn't check whether another owner has the name; isNicknameTaken in RegressorCommand
        // tests that.
        nicknames.values().removeIf(owner::equals);
        nicknames.put(nickname.toLowerCase(Locale.ROOT), owner);
        setDirty();
    }

    private static ConstellationData load(CompoundTag tag, HolderLookup.Provider registries) {
        ConstellationData data = new ConstellationData();
        read(tag.getList("Sponsors", Tag.TAG_COMPOUND), data.sponsors);
        read(tag.getList("Offers", Tag.TAG_COMPOUND), data.offers);
        ListTag names = tag.getList("Nicknames", Tag.TAG_COMPOUND);
        for (int i = 0; i < names.size(); i++) {
            // Names were lowercased by registerNickname before saving, so they are read back as
            // is.
            data.nicknames.put(names.getCompound(i).getString("Name"), names.getCompound(i).getUUID("Owner"));
        }
        return data;
    }

    private static void read(ListTag list, Map<UUID, UUID> into) {
        for (int i = 0; i < list.size(); i++) into.put(list.getCompound(i).getUUID("Key"), list.getCompound(i).getUUID("Value"));
    }

    private static ListTag write(Map<UUID, UUID> map) {
        ListTag list = new ListTag();
        map.forEach((key, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Key", key);
            entry.putUUID("Value", value);
            list.add(entry);
        });
        return list;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Sponsors", write(sponsors));
        tag.put("Offers", write(offers));
        ListTag names = new ListTag();
        nicknames.forEach((name, owner) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", name);
            entry.putUUID("Owner", owner);
            names.add(entry);
        });
        tag.put("Nicknames", names);
        return tag;
    }
}
