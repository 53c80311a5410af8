/*
 * A mutable data holder whose public fields are its whole saved state. saveFields and loadFields
 * go through the public non-static fields by reflection and map each to an NBT key named after the
 * field, with a type to match. A new public field of a supported type is saved automatically, but
 * renaming a field orphans the old key. Both helpers take any object, so drafts share the format.
 * registries must be set before any reward item is saved or loaded.
 */
package com.jz.jeremistensura.scenario;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** A personal scenario issued by a sponsor to one incarnation. */
public final class Scenario {
    /** The server's registries, for the reward stack; set when the server starts. */
    static HolderLookup.Provider registries;

    /**
     * Each new instance gets a fresh random id; loading overwrites it from the tag.
     */
    public UUID id = UUID.randomUUID();
    public UUID sponsor;
    public String sponsorName = "";
    public UUID incarnation;
    public Status status = Status.OFFERED;
    public Type type = Type.KILL;
    public String objective = "kill_target";
    public String target = "";
    /**
     * Target total that progress is counted toward.
     */
    public double amount = 1.0D;
    public double progress;
    public int stages = 1;
    public int stage = 1;
    public Difficulty difficulty = Difficulty.F;
    public String customTitle = "";
    public boolean hidden;
    public boolean party;
    public boolean repeatable;
    public boolean surviveAfterDeath;
    public boolean hostingGlobal;
    public boolean hostingDokkaebi;
    public int lives = 1;
    public long timeLimitTicks;
    public long deadline;
    public RewardType rewardType = RewardType.COINS;
    public String rewardTarget = "";
    public double rewardAmount;
    public ItemStack rewardItem = ItemStack.EMPTY;
    /** The sponsor's funding is held and goes back to them unless the scenario is cleared. */
    public boolean escrowed;
    public DurationType durationType = DurationType.PERMANENT;
    public CollectionDisposition collectionDisposition = CollectionDisposition.KEEP;
    public PenaltyType penaltyType = PenaltyType.NONE;
    public String penaltyTarget = "";
    public double penaltyAmount;
    public String lockedAbility = "";
    public String lockedCategory = "";
    public BoundaryMode boundaryMode = BoundaryMode.NONE;
    public String boundaryDimension = "";
    public BlockPos boundaryFirst;
    public BlockPos boundarySecond;
    public String boundaryMob = "";
    public int boundaryMobCount;
    /**
     * Final, so loadFields appends to this list instead of replacing it.
     */
    public final List<UUID> boundMobs = new ArrayList<>();

    public boolean terminal() {
        // COMPLETED, FAILED, DECLINED and CANCELLED are terminal.
        return status != Status.OFFERED && status != Status.ACTIVE;
    }

    public String shortId() {
        // The first 8 hex characters of the id.
        return id.toString().substring(0, 8);
    }

    public CompoundTag save() {
        return saveFields(this);
    }

    public static Scenario load(CompoundTag tag) {
        return loadFields(new Scenario(), tag);
    }

    /** Saves the public fields of a scenario or a draft under their names. */
    static CompoundTag saveFields(Object owner) {
        CompoundTag tag = new CompoundTag();
        try {
            for (Field field : owner.getClass().getFields()) {
                // Null fields such as an unset boundaryFirst write no key, and on load they keep
                // their default.
                if (Modifier.isStatic(field.getModifiers()) || field.get(owner) == null) continue;
                String key = field.getName();
                Object value = field.get(owner);
                // Primitive fields arrive boxed here; enums are stored by constant name and
                // BlockPos as its packed long.
                if (value instanceof String text) tag.putString(key, text);
                else if (value instanceof Integer number) tag.putInt(key, number);
                else if (value instanceof Long number) tag.putLong(key, number);
                else if (value instanceof Double number) tag.putDouble(key, number);
                else if (value instanceof Boolean flag) tag.putBoolean(key, flag);
                else if (value instanceof Enum<?> constant) tag.putString(key, constant.name());
                else if (value instanceof UUID uuid) tag.putUUID(key, uuid);
                else if (value instanceof BlockPos pos) tag.putLong(key, pos.asLong());
                else if (value instanceof ItemStack stack) tag.put(key, saveItem(stack));
                else if (value instanceof List<?> list) {
                    ListTag entries = new ListTag();
                    // Entries are written as text; loadFields reads them back only as UUIDs.
                    for (Object entry : list) entries.add(StringTag.valueOf(entry.toString()));
                    tag.put(key, entries);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T loadFields(T owner, CompoundTag tag) {
        try {
            for (Field field : owner.getClass().getFields()) {
                String key = field.getName();
                Class<?> type = field.getType();
                // A missing key leaves the field at its default, so older saves without newer
                // fields still load.
                if (Modifier.isStatic(field.getModifiers()) || !tag.contains(key)) continue;
                if (type == List.class) {
                    ListTag entries = tag.getList(key, Tag.TAG_STRING);
                    // Appends to the existing list, so loading into an instance that already holds
                    // entries adds to them.
                    for (int i = 0; i < entries.size(); i++) ((List<UUID>) field.get(owner)).add(UUID.fromString(entries.getString(i)));
                    continue;
                }
                // Chosen by declared type; any other type is treated as an enum, with the field's
                // current value as the fallback.
                Object value = type == String.class ? tag.getString(key) : type == int.class ? tag.getInt(key)
                        : type == long.class ? tag.getLong(key) : type == double.class ? tag.getDouble(key)
                        : type == boolean.class ? tag.getBoolean(key) : type == UUID.class ? tag.getUUID(key)
                        : type == BlockPos.class ? BlockPos.of(tag.getLong(key)) : type == ItemStack.class ? loadItem(tag.getCompound(key))
                        : parse((Class) type, tag.getString(key), (Enum) field.get(owner));
                // Final fields never reach this set, because the only one, boundMobs, was handled
                // above.
                field.set(owner, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return owner;
    }

    static Tag saveItem(ItemStack stack) {
        // An empty stack becomes an empty compound, which parseOptional reads back as
        // ItemStack.EMPTY.
        return stack.isEmpty() ? new CompoundTag() : stack.save(registries);
    }

    static ItemStack loadItem(CompoundTag tag) {
        return ItemStack.parseOptional(registries, tag);
    }

    static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            // Names are upper-cased first, so "kill" gives KILL; an unknown name returns the
            // fallback.
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public enum Status {
        OFFERED,
        ACTIVE,
        COMPLETED,
        FAILED,
        DECLINED,
        CANCELLED
    }

    public enum Difficulty {
        F("F"),
        E("E"),
        D("D"),
        C("C"),
        B("B"),
        A("A"),
        S("S"),
        HISTORICAL("Historical"),
        NARRATIVE("Narrative"),
        LEGEND("Legend"),
        QUASI_MYTH("Quasi-Myth"),
        MYTH("Myth");

        private final String display;

        Difficulty(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }
    }

    public enum Type {
        KILL,
        COLLECT
    }

    public enum RewardType {
        COINS,
        ITEM,
        EP,
        EFFECT,
        SKILL
    }

    public enum DurationType {
        /**
         * -1 marks no time limit; the others are ticks at 20 per second: 12,000 is 10 minutes,
         * 72,000 one hour and 1,728,000 one day.
         */
        PERMANENT(-1),
        TEN_MINUTES(12_000),
        ONE_HOUR(72_000),
        ONE_DAY(1_728_000);

        public final int ticks;

        DurationType(int ticks) {
            this.ticks = ticks;
        }
    }

    public enum CollectionDisposition {
        KEEP,
        CONSUME,
        GIVE_TO_SPONSOR
    }

    public enum PenaltyType {
        NONE,
        DEATH,
        EFFECT,
        EP_LOSS,
        COINS
    }

    public enum BoundaryMode {
        NONE,
        HARD,
        SOFT
    }
}
