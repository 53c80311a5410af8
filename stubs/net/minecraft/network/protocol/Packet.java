// Stand-in (stubs/) for Minecraft's Packet: what the player sees of it, or null.
package net.minecraft.network.protocol;

public interface Packet<T> {
    String shown();
}
