package com.jz.jeremistensura.incarnation;

import com.jz.jeremistensura.scenario.WorldScenarioManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public final class NpcIncarnationEntity extends PathfinderMob {
    public NpcIncarnationEntity(EntityType<? extends NpcIncarnationEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() { return PathfinderMob.createMobAttributes(); } // pending

    public Optional<UUID> scenarioId() { return Optional.empty(); } // pending

    public void bindToScenario(WorldScenarioManager.Grade grade, NpcIncarnationData.ScenarioScope scope, UUID scenarioId) { } // pending

    public String skinName() { return ""; } // pending

    public boolean divineKi() { return false; } // pending

    public NpcIncarnationData.Personality personality() { return null; } // pending

    public String customPresetId() { return ""; } // pending
}
