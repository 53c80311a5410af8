package com.jz.jeremistensura.skill;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public final class SoulContractBook {
    private SoulContractBook() {}

    public static UUID receipt(ItemStack stack) { return null; } // pending

    public static void stamp(ItemStack stack, UUID id) { } // pending

    public static boolean isContract(ItemStack stack) { return false; } // pending

    public static void writeInitialPages(ItemStack book, String master) { } // pending

    public static List<String> animatedPageStrings(String firstPage, long phase) { return List.of(); } // pending
}
