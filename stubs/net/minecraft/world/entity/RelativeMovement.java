// Stand-in (stubs/) for Minecraft's RelativeMovement.
package net.minecraft.world.entity;

public enum RelativeMovement { }
