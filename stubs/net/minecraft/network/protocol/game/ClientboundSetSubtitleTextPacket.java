// Stand-in (stubs/) for Minecraft's subtitle packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
    @Override public String shown() { return "[subtitle] " + text.getString(); }
}
