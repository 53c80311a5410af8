// Stand-in (stubs/) for Minecraft's GameRules: typed rules registered by key, with values per server.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public enum Category { PLAYER, MISC }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void visitGameRuleTypes(GameRuleTypeVisitor visitor) {
        for (Map.Entry<Key<?>, Type<?>> e : TYPES.entrySet()) {
            Value<?> sample = e.getValue().constructor.get();
            if (sample instanceof BooleanValue) visitor.visitBoolean((Key) e.getKey(), (Type) e.getValue());
            if (sample instanceof IntegerValue) visitor.visitInteger((Key) e.getKey(), (Type) e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // Builds the value from its type's default on first request and throws for an unregistered
        // key; Minecraft builds every rule with the rules object and its lookup gives null.
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + k);
            return type.constructor.get();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }
    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) { this.id = id; this.category = category; }

        public String getId() { return id; }
        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
        @Override public String toString() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> constructor;

        Type(Supplier<T> constructor) { this.constructor = constructor; }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();

        /** Parses and stores a value typed by a player; false if it is not one. */
        public abstract boolean deserialize(String text);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public static Type<BooleanValue> create(boolean value) { return new Type<>(() -> new BooleanValue(value)); }

        public boolean get() { return value; }
        @Override public String serialize() { return Boolean.toString(value); }

        @Override
        public boolean deserialize(String text) {
            // Rejects anything but exact "true" or "false" and reports it; Minecraft's deserialize
            // returns nothing and treats other text as false.
            if (!text.equals("true") && !text.equals("false")) return false;
            value = Boolean.parseBoolean(text);
            return true;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) { this.value = value; }

        public static Type<IntegerValue> create(int value) { return new Type<>(() -> new IntegerValue(value)); }

        public int get() { return value; }
        /**
         * The server is ignored, so no change callback runs, unlike Minecraft, where setting
         * notifies the rule's listener.
         */
        public void set(int value, MinecraftServer server) { this.value = value; }
        @Override public String serialize() { return Integer.toString(value); }

        @Override
        public boolean deserialize(String text) {
            try {
                value = Integer.parseInt(text);
                return true;
            } catch (NumberFormatException e) {
                // Keeps the old value on bad text, where Minecraft's integer rule falls back to 0.
                return false;
            }
        }
    }

    public interface GameRuleTypeVisitor {
        default void visitBoolean(Key<BooleanValue> key, Type<BooleanValue> type) {
        }

        default void visitInteger(Key<IntegerValue> key, Type<IntegerValue> type) {
        }
    }
}
