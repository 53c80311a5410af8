package com.jz.jeremistensura.skill;

import com.jz.jeremistensura.JeremisTensura;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/** The Four Tiger sword's Shatter Cut enchantment. */
public final class ShatterCutManager {
    public static final ResourceKey<Enchantment> SHATTER_CUT = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(JeremisTensura.MODID, "shatter_cut"));

    private ShatterCutManager() {}

    public static void installCopyProtection() { } // pending
}
