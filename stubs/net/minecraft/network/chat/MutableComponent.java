// Stand-in (stubs/) for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) { this.text = new StringBuilder(text); }

    public MutableComponent append(String more) { text.append(more); return this; }
    public MutableComponent append(Component more) { text.append(more.getString()); return this; }
    /**
     * Formats are ignored here; vanilla applies them to the style.
     */
    public MutableComponent withStyle(ChatFormatting... formats) { return this; }
    @Override public String getString() { return text.toString(); }
    @Override public String toString() { return getString(); }
}
