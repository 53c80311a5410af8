// Stand-in (stubs/) for Minecraft's title packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
    @Override public String shown() { return "[title] " + text.getString(); }
}
