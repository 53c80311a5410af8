// Stand-in (stubs/) for Minecraft's ItemDisplayContext.
package net.minecraft.world.item;

/**
 * Only the hand contexts; Minecraft also has NONE, HEAD, GUI, GROUND and FIXED.
 */
public enum ItemDisplayContext { THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND }
