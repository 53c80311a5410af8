/*
 * Keeps every Nebula in one SavedData object attached to the overworld and provides the create,
 * join and leave operations that edit it. Each operation fetches the data through data(), changes
 * Nebula objects in place and then marks the data dirty so the world save writes it; a change not
 * followed by setDirty is not written. A player's Nebula is found by scanning every Nebula's
 * member map, so membership lives only in those maps. tell, fail and setDirty are package-level
 * helpers that the scenario code in this package also calls.
 */
package com.jz.jeremistensura.nebula;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** Nebulae, the player alliances of the Star Stream, kept in the overworld's saved data. */
public final class NebulaManager {
    /**
     * Creates an empty Data when nothing is saved yet, and uses Data::load otherwise; every data()
     * lookup goes through it.
     */
    private static final SavedData.Factory<Data> FACTORY = new SavedData.Factory<>(Data::new, Data::load);
    /**
     * Allowed values for a Nebula's mode, alignment and home dimension; create rejects anything
     * else, matching case-sensitively.
     */
    private static final List<String> MODES = List.of("open", "closed"), ALIGNMENTS = List.of("good", "neutral", "evil"),
            DIMENSIONS = List.of("overworld", "the_nether", "the_end");

    private NebulaManager() {
    }

    /**
     * The text fields are read straight from a CompoundTag, so create and load share one
     * constructor; the caller sets leader, members and scenario afterwards.
     */
    public static final class Nebula {
        public final UUID id;
        public final String name, tag, description, emblem, primary, secondary, mode, alignment, dimension;
        /**
         * Member UUID to the name shown in menus, in insertion order, so the first key is the
         * earliest member still present, which leave relies on to pick a new leader.
         */
        public final Map<UUID, String> members = new LinkedHashMap<>();
        public UUID leader;
        /**
         * Null until a leader proposes a scenario; a finished one stays here until a new proposal
         * replaces it.
         */
        public NebulaScenario scenario;

        /**
         * getString yields an empty string for a missing key, so a tag lacking a field gives a
         * Nebula with that field blank rather than an error.
         */
        Nebula(UUID id, CompoundTag t) {
            this.id = id;
            name = t.getString("Name");
            tag = t.getString("Tag");
            description = t.getString("Description");
            emblem = t.getString("Emblem");
            primary = t.getString("Primary");
            secondary = t.getString("Secondary");
            mode = t.getString("Mode");
            alignment = t.getString("Alignment");
            dimension = t.getString("Dimension");
        }

        /**
         * Writes the same keys the constructor reads, plus Id, Leader, Members (UUID strings as
         * keys) and an optional Scenario, which Data.load reads back.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", id);
            t.putString("Name", name);
            t.putString("Tag", tag);
            t.putString("Description", description);
            t.putString("Emblem", emblem);
            t.putString("Primary", primary);
            t.putString("Secondary", secondary);
            t.putString("Mode", mode);
            t.putString("Alignment", alignment);
            t.putString("Dimension", dimension);
            t.putUUID("Leader", leader);
            CompoundTag names = new CompoundTag();
            members.forEach((member, memberName) -> names.putString(member.toString(), memberName));
            t.put("Members", names);
            if (scenario != null) t.put("Scenario", scenario.save());
            return t;
        }
    }

    private static final class Data extends SavedData {
        /**
         * Keyed by Nebula id in insertion order, so all() and the menus list Nebulae in the order
         * they were founded or loaded.
         */
        private final Map<UUID, Nebula> nebulae = new LinkedHashMap<>();

        /**
         * Rebuilds each Nebula from its compound; member keys go back through UUID.fromString,
         * matching the toString keys that save wrote.
         */
        private static Data load(CompoundTag tag, HolderLookup.Provider registries) {
            Data data = new Data();
            ListTag list = tag.getList("Nebulae", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                Nebula nebula = new Nebula(t.getUUID("Id"), t);
                nebula.leader = t.getUUID("Leader");
                CompoundTag names = t.getCompound("Members");
                names.getAllKeys().forEach(member -> nebula.members.put(UUID.fromString(member), names.getString(member)));
                if (t.contains("Scenario")) nebula.scenario = NebulaScenario.load(t.getCompound("Scenario"));
                data.nebulae.put(nebula.id, nebula);
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            nebulae.values().forEach(nebula -> list.add(nebula.save()));
            tag.put("Nebulae", list);
            return tag;
        }
    }

    /**
     * Linear scan over all Nebulae that returns the first one listing the player, or null; create
     * and join both refuse a player who already has a Nebula.
     */
    public static Nebula of(ServerPlayer player) {
        return data(player.getServer()).nebulae.values().stream().filter(n -> n.members.containsKey(player.getUUID())).findFirst().orElse(null);
    }

    /**
     * Returns a copy, so callers can iterate it while Nebulae are added or removed.
     */
    public static List<Nebula> all(MinecraftServer server) {
        return new ArrayList<>(data(server).nebulae.values());
    }

    /**
     * Validates every field, reports the first problem in red and returns 0; on success it stores
     * the Nebula with the founder as leader and only member, announces it to all players and
     * returns 1.
     */
    public static int create(ServerPlayer player, String name, String shortTag, String description, String emblem,
            String primary, String secondary, String mode, String alignment, String dimension) {
        Data data = data(player.getServer());
        // The tag is trimmed and upper-cased before any check, so " oly " becomes OLY and the
        // uniqueness test compares upper-case tags.
        String cleanName = name.strip(), cleanTag = shortTag.strip().toUpperCase(Locale.ROOT), cleanDescription = description.strip();
        ResourceLocation emblemId = ResourceLocation.tryParse(emblem.strip());
        // The chain stops at the first failing rule and yields null only when all pass. Name
        // uniqueness ignores case, so Olympus blocks olympus; the description allows at most 160
        // characters and no section sign or control characters; each colour needs '#' plus six hex
        // digits, so #ffd700 passes.
        String problem = of(player) != null ? "You already belong to a Nebula."
                : !cleanName.matches("[A-Za-z0-9 '-]{3,32}") ? "A Nebula name has 3 to 32 letters, digits, spaces, ' or -."
                : data.nebulae.values().stream().anyMatch(n -> n.name.equalsIgnoreCase(cleanName)) ? "The name " + cleanName + " is taken."
                : !cleanTag.matches("[A-Z0-9]{2,5}") ? "A tag has 2 to 5 letters or digits."
                : data.nebulae.values().stream().anyMatch(n -> n.tag.equals(cleanTag)) ? "The tag " + cleanTag + " is taken."
                : cleanDescription.length() > 160 || cleanDescription.chars().anyMatch(c -> c == '§' || Character.isISOControl(c)) ? "The description is too long or holds formatting codes."
                : emblemId == null || !BuiltInRegistries.ITEM.containsKey(emblemId) ? "The emblem must be an item id."
                : !primary.matches("#[0-9A-Fa-f]{6}") || !secondary.matches("#[0-9A-Fa-f]{6}") ? "Colours are written #RRGGBB."
                : !MODES.contains(mode) ? "The mode is one of " + MODES + "."
                : !ALIGNMENTS.contains(alignment) ? "The alignment is one of " + ALIGNMENTS + "."
                : !DIMENSIONS.contains(dimension) ? "The home dimension is one of " + DIMENSIONS + "." : null;
        if (problem != null) {
            player.sendSystemMessage(Component.literal(problem).withStyle(ChatFormatting.RED));
            return 0;
        }
        CompoundTag t = new CompoundTag();
        t.putString("Name", cleanName);
        t.putString("Tag", cleanTag);
        t.putString("Description", cleanDescription);
        // emblemId is non-null here because a null id failed validation; its toString is the full
        // namespaced form, so "diamond" is stored as minecraft:diamond.
        t.putString("Emblem", emblemId.toString());
        // Colours are stored upper-case, so #ffd700 is kept as #FFD700.
        t.putString("Primary", primary.toUpperCase(Locale.ROOT));
        t.putString("Secondary", secondary.toUpperCase(Locale.ROOT));
        t.putString("Mode", mode);
        t.putString("Alignment", alignment);
        t.putString("Dimension", dimension);
        // Goes through the same tag constructor that loading uses, with a fresh random id.
        Nebula nebula = new Nebula(UUID.randomUUID(), t);
        nebula.leader = player.getUUID();
        nebula.members.put(player.getUUID(), player.getGameProfile().getName());
        data.nebulae.put(nebula.id, nebula);
        // Marks the saved data for writing, so the new Nebula is included in the next world save.
        data.setDirty();
        // The trailing false sends the announcement as a chat line rather than an action-bar
        // overlay.
        player.getServer().getPlayerList().broadcastSystemMessage(Component.literal("[Star Stream] " + player.getGameProfile().getName()
                + " founded the Nebula " + cleanName + " [" + cleanTag + "].").withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return 1;
    }

    public static int join(ServerPlayer player, UUID id) {
        Nebula nebula = data(player.getServer()).nebulae.get(id);
        // An unknown id, a closed Nebula and a player who already has a Nebula all get the same
        // refusal and 0.
        if (nebula == null || !nebula.mode.equals("open") || of(player) != null) return fail(player, "You cannot join that Nebula.");
        nebula.members.put(player.getUUID(), player.getGameProfile().getName());
        setDirty(player.getServer());
        tell(player.getServer(), nebula, player.getGameProfile().getName() + " joined " + nebula.name + ".");
        return 1;
    }

    /** The next member leads when the leader leaves; the last member to leave dissolves the Nebula. */
    public static int leave(ServerPlayer player) {
        Nebula nebula = of(player);
        if (nebula == null) return fail(player, "You do not belong to a Nebula.");
        nebula.members.remove(player.getUUID());
        // A departing member also leaves the current scenario's participants, so finish does not
        // pay them.
        if (nebula.scenario != null) nebula.scenario.participants.remove(player.getUUID());
        // With no members left the Nebula is removed entirely, together with its scenario.
        if (nebula.members.isEmpty()) data(player.getServer()).nebulae.remove(nebula.id);
        else if (nebula.leader.equals(player.getUUID())) nebula.leader = nebula.members.keySet().iterator().next();
        setDirty(player.getServer());
        player.sendSystemMessage(Component.literal("You left " + nebula.name + ".").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Only online members receive it; nothing is kept for offline ones. Each line is prefixed with
     * the tag, e.g. "[OLY] text".
     */
    static void tell(MinecraftServer server, Nebula nebula, String text) {
        for (UUID member : nebula.members.keySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(member);
            if (player != null) player.sendSystemMessage(Component.literal("[" + nebula.tag + "] " + text).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * Always returns 0, so callers can end with return fail(...) as their failure result.
     */
    static int fail(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text).withStyle(ChatFormatting.RED));
        return 0;
    }

    /**
     * Package helper for code that edits Nebula objects directly, such as the scenario manager.
     */
    static void setDirty(MinecraftServer server) {
        data(server).setDirty();
    }

    /**
     * Fetches or creates the saved data under this name in overworld storage, so all dimensions
     * share one set of Nebulae.
     */
    private static Data data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "jeremis_tensura_nebulae");
    }
}
