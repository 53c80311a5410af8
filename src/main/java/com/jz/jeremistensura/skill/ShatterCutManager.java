/*
 * Names the Shatter Cut enchantment by its registry key and installs an anvil listener that
 * cancels any combination whose right-hand stack carries that enchantment, unless the left-hand
 * item is the Four Tiger sword. has() looks through the stack's enchantments component, treating a
 * stack with no component as having none.
 */
package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.JeremisTensura;
import com.jz.jeremistensura.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/** The Four Tiger sword's Shatter Cut enchantment. */
public final class ShatterCutManager {
    public static final ResourceKey<Enchantment> SHATTER_CUT = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, "shatter_cut"));

    private ShatterCutManager() {}

    /** An anvil gives nothing for a sacrificed stack that carries Shatter Cut, unless the result is the sword itself. */
    public static void installCopyProtection() {
        // Cancelling AnvilUpdateEvent leaves the anvil with no output, so the transfer cannot be
        // completed.
        NeoForge.EVENT_BUS.addListener(AnvilUpdateEvent.class, event -> {
            if (has(event.getRight()) && !event.getLeft().is(ModItems.FOUR_TIGER_EVIL_CUTTING_SWORD.get())) event.setCanceled(true);
        });
    }

    private static boolean has(ItemStack stack) {
        // Enchantments are matched by holder key rather than by instance, so any level of Shatter
        // Cut counts.
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).keySet().stream().anyMatch(holder -> holder.is(SHATTER_CUT));
    }
}
