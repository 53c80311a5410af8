// Stand-in (stubs/) for Minecraft's data-driven Enchantment.
package net.minecraft.world.item.enchantment;

public record Enchantment(String id, int maxLevel) {
}
