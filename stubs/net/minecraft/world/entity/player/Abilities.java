// Stand-in (stubs/) for Minecraft's player Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean instabuild;
}
