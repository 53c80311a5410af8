// Stand-in (stubs/) for Minecraft's player Inventory: 36 slots and a selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    /**
     * Only the 36 main slots count here; Minecraft adds the four armor slots and the offhand,
     * giving 41.
     */
    public int getContainerSize() { return SIZE; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < SIZE ? items.get(slot) : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < SIZE) items.set(slot, stack); }
    public ItemStack getSelected() { return items.get(selected); }
    public void setChanged() {
    }

    public void clearContent() { for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.EMPTY); }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /** Puts the stack into matching stacks, then empty slots; what does not fit stays in it. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < SIZE; i++) items.set(i, other.items.get(i));
        selected = other.selected;
    }

    public void tick() {
        for (int i = 0; i < SIZE; i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, player.level(), player, i, i == selected);
        }
    }
}
