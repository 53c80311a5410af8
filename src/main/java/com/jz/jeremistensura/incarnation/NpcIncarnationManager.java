package com.jz.jeremistensura.incarnation;

import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.scenario.WorldScenarioManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;

public final class NpcIncarnationManager {
    private static final float REGIONAL_SPAWN_CHANCE = 0.5F;

    private NpcIncarnationManager() {
    }

    /** Spawns an incarnation of the grade at pos; with a scenario id it is bound to that scenario and leaves with it. */
    public static NpcIncarnationEntity spawn(
            ServerLevel level,
            BlockPos pos,
            WorldScenarioManager.Grade grade,
            NpcIncarnationData.ScenarioScope scope,
            UUID scenarioId
    ) {
        NpcIncarnationEntity npc = ModEntities.NPC_INCARNATION.get().create(level);
        if (npc == null) return null;
        npc.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        npc.applyGrade(grade);
        npc.setHealth(npc.getMaxHealth());
        npc.setPersistenceRequired();
        if (scenarioId != null) {
            npc.bindToScenario(grade, scope, scenarioId);
            npc.markSpawnedForScenario();
        }
        return level.addFreshEntity(npc) ? npc : null;
    }

    /** The Theatre Master, the boss of the Theatre Dungeon. */
    public static NpcIncarnationEntity spawnTheatreMaster(ServerLevel level, BlockPos pos, UUID runId) {
        NpcIncarnationEntity npc = spawn(level, pos, WorldScenarioManager.Grade.A, NpcIncarnationData.ScenarioScope.PERSONAL, runId);
        if (npc != null) npc.setPreset(NpcIncarnationData.preset(NpcIncarnationData.THEATRE_MASTER));
        return npc;
    }

    public static Optional<NpcIncarnationEntity> maybeSpawnForRegionalScenario(
            ServerLevel level,
            UUID scenarioId,
            WorldScenarioManager.Grade grade,
            BlockPos center
    ) {
        if (!NpcIncarnationData.canJoinScenario(grade) || level.getRandom().nextFloat() >= REGIONAL_SPAWN_CHANCE) return Optional.empty();
        return Optional.ofNullable(spawn(level, groundNear(level, center, 6), grade, NpcIncarnationData.ScenarioScope.REGIONAL, scenarioId));
    }

    /**
     * Ends every incarnation's part in the scenario. Those it spawned leave the world unless it was completed,
     * in which case the survivors stay as free incarnations.
     */
    public static void cleanupScenario(MinecraftServer server, UUID scenarioId, boolean completed) {
        if (server == null || scenarioId == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof NpcIncarnationEntity npc) || !npc.scenarioId().map(scenarioId::equals).orElse(false)) continue;
                if (completed) npc.unbind();
                else release(npc);
            }
        }
    }

    static void release(NpcIncarnationEntity npc) {
        if (npc.spawnedForScenario()) npc.discard();
        else npc.unbind();
    }

    /** A ground position about distance blocks from center, in a random direction. */
    public static BlockPos groundNear(ServerLevel level, BlockPos center, int distance) {
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
        BlockPos column = center.offset((int) Math.round(Math.cos(angle) * distance), 0, (int) Math.round(Math.sin(angle) * distance));
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
    }
}
