/*
 * Stores and reads a UUID under "SalesmanReceipt" in an item's custom data, treats a writable book
 * carrying one as a contract, writes the book's opening page and builds the animated page text.
 * Both reading and stamping work on a copy of the custom data tag; stamping writes it back whole,
 * so any other keys already in it are kept.
 */
package com.jz.jeremistensura.skill;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WritableBookContent;

/** The Salesman's contract book and Soul Token receipts: a UUID stamped in the item's custom data. */
public final class SoulContractBook {
    private static final String RECEIPT = "SalesmanReceipt";

    private SoulContractBook() {}

    public static UUID receipt(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Null when the stack carries no receipt.
        return tag.hasUUID(RECEIPT) ? tag.getUUID(RECEIPT) : null;
    }

    public static void stamp(ItemStack stack, UUID id) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Stamping again replaces any earlier receipt UUID.
        tag.putUUID(RECEIPT, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static boolean isContract(ItemStack stack) {
        return stack.is(Items.WRITABLE_BOOK) && receipt(stack) != null;
    }

    public static void writeInitialPages(ItemStack book, String holder) {
        // Replaces the whole book content with a single page.
        book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(List.of(Filterable.passThrough(
                "I " + holder + " agree to the terms of the contract with Wanderer2718"))));
    }

    /** The page with every sixth letter, moving with the phase, obfuscated. */
    public static List<String> animatedPageStrings(String firstPage, long phase) {
        StringBuilder page = new StringBuilder();
        for (int i = 0; i < firstPage.length(); i++) {
            char letter = firstPage.charAt(i);
            // A letter is wrapped in §k…§r when (i + phase) % 6 == 0, and spaces are skipped:
            // phase 0 marks indices 0, 6, 12, phase 1 marks 5, 11, 17, so the marked letters shift
            // as the phase advances.
            page.append((i + phase) % 6 == 0 && letter != ' ' ? "§k" + letter + "§r" : String.valueOf(letter));
        }
        return List.of(page.toString());
    }
}
