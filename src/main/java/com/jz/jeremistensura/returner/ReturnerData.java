/*
 * Each call to get wraps the player's persisted "JeremisReturner" compound in a new wrapper with
 * typed reads. ReturnerManager writes keys straight into the package-private tag.
 */
package com.jz.jeremistensura.returner;

import com.jz.jeremistensura.skill.NewSkillSupport;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** The Returner's seals, campaign, vault and Holy Weapon, kept under PlayerPersisted so they survive death. */
public final class ReturnerData {
    private static final String KEY = "JeremisReturner";

    final CompoundTag tag;

    private ReturnerData(CompoundTag tag) {
        this.tag = tag;
    }

    public static ReturnerData get(ServerPlayer player) {
        return new ReturnerData(NewSkillSupport.persisted(player, KEY));
    }

    /**
     * Missing keys read as 0 or false, so a player who never learned the skill shows 0/0 seals.
     */
    public int seals() { return tag.getInt("Seals"); }

    public int brokenSeals() { return tag.getInt("BrokenSeals"); }

    public boolean activeCampaign() { return tag.getBoolean("Campaign"); }

    public int generalsDefeated() { return tag.getInt("Generals"); }
}
