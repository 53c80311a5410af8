package com.jz.jeremistensura.incarnation;

import com.jz.jeremistensura.scenario.WorldScenarioManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class NpcIncarnationManager {
    private NpcIncarnationManager() {
    }

    public static NpcIncarnationEntity spawn(
            ServerLevel level,
            BlockPos pos,
            WorldScenarioManager.Grade grade,
            NpcIncarnationData.ScenarioScope scope,
            UUID scenarioId
    ) { return null; } // pending

    public static Optional<NpcIncarnationEntity> maybeSpawnForRegionalScenario(
            ServerLevel level,
            UUID scenarioId,
            WorldScenarioManager.Grade grade,
            BlockPos center
    ) { return Optional.empty(); } // pending

    public static void cleanupScenario(MinecraftServer server, UUID scenarioId, boolean completed) { } // pending
}
