// Stand-in (stubs/) for Minecraft's ItemStack: an item, a count, damage and data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    /**
     * Clamps only at 0 here; Minecraft also caps damage at the item's maximum damage.
     */
    public void setDamageValue(int damage) { this.damage = Math.max(0, damage); }
    public boolean isDamaged() { return isDamageableItem() && damage > 0; }

    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, n);
        out.damage = damage;
        out.components.putAll(components);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) { T value = get(type); return value == null ? fallback : value; }
    public <T> void set(DataComponentType<T> type, T value) { if (value == null) components.remove(type); else components.put(type, value); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        set(DataComponents.ENCHANTMENTS, getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).with(enchantment, level));
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getDescription();
    }

    /** This stack as NBT: id, count, damage and the components the stand-in knows. */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        if (damage > 0) tag.putInt("Damage", damage);
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) tag.putString("CustomName", name.getString());
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) tag.put("CustomData", data.copyTag());
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments != null) {
            CompoundTag levels = new CompoundTag();
            for (Holder<Enchantment> e : enchantments.keySet()) e.unwrapKey().ifPresent(key -> levels.putInt(key.location().toString(), enchantments.getLevel(e)));
            tag.put("Enchantments", levels);
        }
        WritableBookContent book = get(DataComponents.WRITABLE_BOOK_CONTENT);
        if (book != null) {
            ListTag pages = new ListTag();
            book.pages().forEach(page -> pages.add(StringTag.valueOf(page.raw())));
            tag.put("Pages", pages);
        }
        return tag;
    }

    /**
     * The registries argument is ignored; enchantments are looked up in RegistryAccess.BUILTIN
     * instead of the given provider as Minecraft does.
     */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || tag.getInt("count") <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), tag.getInt("count"));
        stack.damage = tag.getInt("Damage");
        if (tag.contains("CustomName")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(tag.getString("CustomName")));
        if (tag.contains("CustomData")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("CustomData")));
        CompoundTag levels = tag.getCompound("Enchantments");
        for (String key : levels.getAllKeys()) {
            RegistryAccess.BUILTIN.holder(ResourceKey.<Enchantment>create(Registries.ENCHANTMENT, ResourceLocation.parse(key))).ifPresent(e -> stack.enchant(e, levels.getInt(key)));
        }
        if (tag.contains("Pages")) {
            ListTag pages = tag.getList("Pages", Tag.TAG_STRING);
            List<Filterable<String>> text = new ArrayList<>();
            for (int i = 0; i < pages.size(); i++) text.add(Filterable.passThrough(pages.getString(i)));
            stack.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(text));
        }
        return stack;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components) && a.damage == b.damage;
    }

    @Override
    public String toString() { return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components.values()); }
}
