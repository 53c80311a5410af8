// Stand-in (stubs/) for Minecraft's numeric NBT tags (byte, int, long, float, double in one class).
package net.minecraft.nbt;

public record NumericTag(int type, Number value) implements Tag {
    @Override public byte getId() { return (byte) type; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return value.toString(); }
}
