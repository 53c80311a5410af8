// Stand-in (stubs/) for Minecraft's InteractionHand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
