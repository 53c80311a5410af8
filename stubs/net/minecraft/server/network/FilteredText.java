// Stand-in (stubs/) for Minecraft's FilteredText: a chat or book text with its filtered form (only the raw text here).
package net.minecraft.server.network;

public record FilteredText(String raw) {
}
