// Stand-in (stubs/) for Minecraft's DataComponentType.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
