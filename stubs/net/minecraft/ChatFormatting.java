// Stand-in (stubs/) for Minecraft's ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE,
    BOLD
}
