// Stand-in (stubs/) for Minecraft's Component: plain text with styles that the console ignores.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text); }

    /**
     * Yields key plus arguments, untranslated, unlike Minecraft, which translates.
     */
    static MutableComponent translatable(String key, Object... args) {
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) text.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        return new MutableComponent(text.toString());
    }

    static MutableComponent translatableWithFallback(String key, String fallback) { return new MutableComponent(fallback); }
}
