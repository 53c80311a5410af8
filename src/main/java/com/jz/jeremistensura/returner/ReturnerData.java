package com.jz.jeremistensura.returner;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/** The Returner's seals, campaign, vault and Holy Weapon, kept under PlayerPersisted so they survive death. */
public final class ReturnerData {
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String KEY = "JeremisReturner";

    final CompoundTag tag;

    private ReturnerData(CompoundTag tag) {
        this.tag = tag;
    }

    public static ReturnerData get(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains(PLAYER_PERSISTED, Tag.TAG_COMPOUND)) root.put(PLAYER_PERSISTED, new CompoundTag());
        CompoundTag persisted = root.getCompound(PLAYER_PERSISTED);
        if (!persisted.contains(KEY, Tag.TAG_COMPOUND)) persisted.put(KEY, new CompoundTag());
        return new ReturnerData(persisted.getCompound(KEY));
    }

    public int seals() { return tag.getInt("Seals"); }

    public int brokenSeals() { return tag.getInt("BrokenSeals"); }

    public boolean activeCampaign() { return tag.getBoolean("Campaign"); }

    public int generalsDefeated() { return tag.getInt("Generals"); }
}
