package com.jz.jeremistensura.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public final class ConstellationManifestationEntity extends PathfinderMob {
    public ConstellationManifestationEntity(EntityType<? extends ConstellationManifestationEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() { return PathfinderMob.createMobAttributes(); } // pending

    public String getConstellationId() { return ""; } // pending
}
