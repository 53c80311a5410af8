// Stand-in (stubs/) for Minecraft's NeutralMob.
package net.minecraft.world.entity;

public interface NeutralMob {
}
