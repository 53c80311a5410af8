// Stand-in (stubs/) for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Accepts tags of any type, unlike Minecraft, which throws on a mismatched type.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }

    public int getElementType() { return isEmpty() ? 0 : get(0).getId(); }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag tag : this) out.add(tag.copy());
        return out;
    }

    public CompoundTag getCompound(int index) { return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int index) { return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.value() : ""; }
}
