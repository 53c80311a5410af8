// Stand-in (stubs/) for Minecraft's FriendlyByteBuf: values are read back in the order they were written.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FriendlyByteBuf {
    private final List<Object> values = new ArrayList<>();
    private int readIndex;

    private FriendlyByteBuf write(Object value) { values.add(value); return this; }

    /**
     * Values are kept as objects rather than encoded bytes, so readInt after writeVarInt succeeds
     * here, unlike Minecraft's buffer, where the two encodings differ.
     */
    private <T> T read(Class<T> type) {
        if (readIndex >= values.size()) throw new IndexOutOfBoundsException("Nothing left to read");
        return type.cast(values.get(readIndex++));
    }

    public FriendlyByteBuf writeInt(int value) { return write(value); }
    public FriendlyByteBuf writeVarInt(int value) { return write(value); }
    public FriendlyByteBuf writeLong(long value) { return write(value); }
    public FriendlyByteBuf writeDouble(double value) { return write(value); }
    public FriendlyByteBuf writeBoolean(boolean value) { return write(value); }
    public FriendlyByteBuf writeUUID(UUID value) { return write(value); }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        return write(value);
    }

    public int readInt() { return read(Integer.class); }
    public int readVarInt() { return read(Integer.class); }
    public long readLong() { return read(Long.class); }
    public double readDouble() { return read(Double.class); }
    public boolean readBoolean() { return read(Boolean.class); }
    public UUID readUUID() { return read(UUID.class); }

    public String readUtf(int maxLength) {
        String value = read(String.class);
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }
}
