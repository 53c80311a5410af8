// Stand-in (stubs/) for Tensura's TensuraEnchantmentHelper.
package io.github.manasmods.tensura.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public final class TensuraEnchantmentHelper {
    private TensuraEnchantmentHelper() {
    }

    public static Holder<Enchantment> getEnchantment(Level level, ResourceKey<Enchantment> key) { return level.registryAccess().holder(key).orElse(null); }

    public static int getEnchantmentLevel(Level level, ResourceKey<Enchantment> key, ItemStack stack) {
        Holder<Enchantment> holder = getEnchantment(level, key);
        return holder == null ? 0 : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(holder);
    }
}
