// Stand-in (stubs/) for Minecraft's DamageType.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
