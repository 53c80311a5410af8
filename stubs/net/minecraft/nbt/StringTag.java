// Stand-in (stubs/) for Minecraft's StringTag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return value; }
    /**
     * Wraps the text in double quotes without escaping it, unlike Minecraft, which escapes it and
     * may use single quotes.
     */
    @Override public String toString() { return '"' + value + '"'; }
}
