// Stand-in (stubs/) for Minecraft's CompoundTag: a map of named tags with NBT's typed getters.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public Tag get(String key) { return tags.get(key); }
    public void putInt(String key, int value) { tags.put(key, new NumericTag(TAG_INT, value)); }
    public void putLong(String key, long value) { tags.put(key, new NumericTag(TAG_LONG, value)); }
    public void putFloat(String key, float value) { tags.put(key, new NumericTag(TAG_FLOAT, value)); }
    public void putDouble(String key, double value) { tags.put(key, new NumericTag(TAG_DOUBLE, value)); }
    public void putBoolean(String key, boolean value) { tags.put(key, new NumericTag(TAG_BYTE, (byte) (value ? 1 : 0))); }
    public void putString(String key, String value) { tags.put(key, new StringTag(value)); }
    /**
     * Stored as a numeric tag holding the UUID, not vanilla's four-int array, so the number
     * getters read it as 0 and only getUUID gives it back.
     */
    public void putUUID(String key, UUID value) { tags.put(key, new NumericTag(TAG_INT_ARRAY, new UuidNumber(value))); }
    /**
     * Nested compounds are replaced by copies, whereas vanilla merges them key by key.
     */
    public void merge(CompoundTag other) { other.tags.forEach((k, v) -> tags.put(k, v.copy())); }

    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type || type == 99 && tag instanceof NumericTag n && n.getId() != TAG_INT_ARRAY;
    }
    public boolean hasUUID(String key) { return tags.get(key) instanceof NumericTag n && n.value() instanceof UuidNumber; }
    /**
     * Gives null when the key holds no UUID; vanilla throws instead.
     */
    public UUID getUUID(String key) { return tags.get(key) instanceof NumericTag n && n.value() instanceof UuidNumber u ? u.uuid : null; }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public void remove(String key) { tags.remove(key); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n && !(n.value() instanceof UuidNumber) ? n.value() : 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }

    private static final class UuidNumber extends Number {
        private final UUID uuid;
        private UuidNumber(UUID uuid) { this.uuid = uuid; }
        @Override public int intValue() { return 0; }
        @Override public long longValue() { return 0; }
        @Override public float floatValue() { return 0; }
        @Override public double doubleValue() { return 0; }
        @Override public boolean equals(Object o) { return o instanceof UuidNumber u && u.uuid.equals(uuid); }
        @Override public int hashCode() { return uuid.hashCode(); }
        @Override public String toString() { return uuid.toString(); }
    }
}
