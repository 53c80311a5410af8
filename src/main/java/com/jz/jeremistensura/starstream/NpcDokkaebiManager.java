/*
 * Runs the server-side life of NPC Dokkaebi entities: timed spawning near eligible players,
 * per-entity targeting and hovering, contract offers, retaliation combat with bounty escorts, and
 * a fire-altar summoning ritual. A Dokkaebi with no player near it, or every Dokkaebi while the
 * gamerule is off, is saved as an NBT snapshot in StarStreamWorldData and removed. Recall loads
 * that snapshot into a fresh entity and bumps a per-Dokkaebi generation counter, so older copies
 * that later load from chunks are refused by rejectStaleLoaded. Shared state is two maps keyed by
 * server (next spawn time and tracked UUIDs), the world data (names, dormant records, escort
 * checkpoints, ritual cooldown) and a subtag of each player's persistent data that holds the
 * pending offer. Offers pass from showOffer to the menu and then to acceptOffer or declineOffer,
 * which read them back through the pending* getters.
 */
package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.gui.StarStreamMenus;
import com.jz.jeremistensura.gui.UnannouncedGuiGate;
import com.jz.jeremistensura.incarnation.NpcIncarnationData;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.incarnation.NpcIncarnationManager;
import com.jz.jeremistensura.race.DokkaebiRace;
import com.jz.jeremistensura.race.TranscendenceManager;
import com.jz.jeremistensura.race.TranscendentRace;
import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.scenario.ScenarioRules;
import com.jz.jeremistensura.scenario.WorldScenarioManager;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.unique.MercilessSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only class: all state lives in the two server-keyed maps below, in StarStreamWorldData
 * and in player persistent data.
 */
public final class NpcDokkaebiManager {
    /**
     * Name pool for reserveName; once no name in it can be reserved for a new UUID, spawnNear
     * returns null and nothing spawns.
     */
    public static final List<String> NAMES = List.of("Bihyung","Youngki","Dokgak","Biyoo","Baram","Paul","Biryu","Ganul","Gildal","Garang","Noksu","Horong","Heoju","Heoche","Haesol","Haram","Halong","Onsae");
    /**
     * Entity persistent-data key holding the recall generation the copy was stamped with;
     * rejectStaleLoaded compares it with the world data's current value.
     */
    private static final String RECALL_GENERATION = "JeremisDokkaebiRecallGeneration";
    /**
     * Subtag of the player's persistent data; persisted() hands out a copy, so every change must
     * be written back with save().
     */
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Pending offer: the offering Dokkaebi's UUID, the player's share in percent and the Bag flag;
     * the last key holds the game tick until which scenario requests are blocked.
     */
    private static final String PENDING = "JeremisNpcDokkaebiPending", PENDING_SHARE = "JeremisNpcDokkaebiPlayerShare", PENDING_BAG = "JeremisNpcDokkaebiBag", REQUEST_COOLDOWN = "JeremisChannelScenarioRequestCooldown";
    /**
     * Caps only the timed spawns in tick(); restores, the ritual and interactions do not check it.
     */
    private static final int MAX_LOADED = 4;
    /**
     * 64 blocks squared (4096), compared directly against distanceToSqr for follow, retaliation
     * and dormancy ranges.
     */
    private static final double DESPAWN_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * 100 ticks, i.e. five seconds with no live player within range before a Dokkaebi goes
     * dormant.
     */
    private static final long DESPAWN_GRACE_TICKS = 5L * 20L;
    /**
     * 4800 ticks (four minutes) between timed spawn attempts, plus up to as much again at random;
     * 18000 ticks (fifteen minutes) of altar cooldown.
     */
    private static final long MIN_SPAWN_INTERVAL = 4 * 60 * 20L, RITUAL_COOLDOWN = 15 * 60 * 20L;
    private static final ResourceLocation HIGH_MAGISTEEL_BLOCK = ResourceLocation.fromNamespaceAndPath("tensura", "high_magisteel_block");
    /**
     * Overworld game time before which tick() will not try a timed spawn; weak keys drop the entry
     * with its server, and the synchronized wrapper guards single map calls.
     */
    private static final Map<MinecraftServer, Long> NEXT_SPAWN = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * UUIDs of Dokkaebis this class spawned, restored or saw load; entries that are no longer
     * loaded and alive are pruned lazily by tracked() and parkLoadedDokkaebis.
     */
    private static final Map<MinecraftServer, Set<UUID>> TRACKED = Collections.synchronizedMap(new WeakHashMap<>());
    private NpcDokkaebiManager() {}

    /**
     * Timed spawner. The first call schedules the first attempt one minute out; each later attempt
     * picks one random eligible online player and spawns a Dokkaebi in a ring around them.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        long now = server.overworld().getGameTime();
        // Works only once per second of overworld time.
        if (now % 20L != 0L) return;
        // With the gamerule off, every tracked Dokkaebi is parked (escorts removed, snapshot
        // stored, entity discarded) on each pass.
        if (!npcDokkaebisEnabled(server)) { parkLoadedDokkaebis(server); return; }
        if (!ScenarioRules.enabled(server) || !PaidServiceManager.isActive(server)) return;
        Set<UUID> loaded = tracked(server);
        long next = NEXT_SPAWN.computeIfAbsent(server, ignored -> now + 60L * 20L);
        if (now < next) return;
        // Rescheduled before the cap and candidate checks, so a skipped attempt still waits the
        // full interval; e.g. at tick 24000 the next try lands between 28800 and 33600.
        NEXT_SPAWN.put(server, now + MIN_SPAWN_INTERVAL + server.overworld().getRandom().nextInt((int) MIN_SPAWN_INTERVAL + 1));
        if (loaded.size() >= MAX_LOADED) return;
        List<ServerPlayer> candidates = server.getPlayerList().getPlayers().stream().filter(NpcDokkaebiManager::eligibleTarget).toList();
        if (candidates.isEmpty()) return;
        spawnNear(candidates.get(server.overworld().getRandom().nextInt(candidates.size())));
    }

    /**
     * Per-tick brain of one Dokkaebi, server side only. Retaliation wins over everything;
     * otherwise it keeps or looks for a target player, follows it and offers a contract when close
     * enough. Adding getId() to tickCount staggers the periodic work so Dokkaebis do not all run
     * it on the same tick, and floorMod keeps the result non-negative.
     */
    public static void tickEntity(NpcDokkaebiEntity dokkaebi) {
        if (!(dokkaebi.level() instanceof ServerLevel level)) return;
        if (!npcDokkaebisEnabled(level.getServer())) { discardAllEscorts(dokkaebi); makeDormant(dokkaebi); return; }
        // Once a second: drop escorts that are neither fighting nor passive, then check the
        // five-second dormancy grace.
        if (Math.floorMod(dokkaebi.tickCount + dokkaebi.getId(), 20) == 0) { discardIdleEscorts(dokkaebi); if (shouldBecomeDormant(dokkaebi)) { makeDormant(dokkaebi); return; } }
        MinecraftServer server = level.getServer();
        ServerPlayer retaliation = dokkaebi.retaliationTargetId() == null ? null : server.getPlayerList().getPlayer(dokkaebi.retaliationTargetId());
        // A retaliation target that is offline, dead, in another level or beyond 64 blocks is
        // cleared, and the Dokkaebi falls back to normal behaviour this tick.
        if (retaliation != null && retaliation.isAlive() && retaliation.level() == level && dokkaebi.distanceToSqr(retaliation) <= DESPAWN_DISTANCE_SQR) { tickRetaliation(dokkaebi, retaliation); return; } else if (dokkaebi.retaliationTargetId() != null) { dokkaebi.clearRetaliationTarget(); dokkaebi.setTarget(null); }
        ServerPlayer target = dokkaebi.targetPlayerId() == null ? null : server.getPlayerList().getPlayer(dokkaebi.targetPlayerId());
        // The current target is kept only while it is alive, in this level, within 64 blocks, and
        // either still eligible or already a member of this Dokkaebi's channel (its channel owner
        // is this entity's UUID).
        if (target == null || target.level() != level || !target.isAlive() || dokkaebi.distanceToSqr(target) > DESPAWN_DISTANCE_SQR || !(eligibleTarget(target) || dokkaebi.getUUID().equals(StarStreamManager.channelOwner(target)))) {
            target = null;
            // A new target is searched for only every 100 ticks, taking the nearest eligible
            // player within 64 blocks; between searches the Dokkaebi just hovers.
            if (Math.floorMod(dokkaebi.tickCount + dokkaebi.getId(), 100) == 0) { target = level.players().stream().filter(NpcDokkaebiManager::eligibleTarget).filter(p -> dokkaebi.distanceToSqr(p) <= DESPAWN_DISTANCE_SQR).min(Comparator.comparingDouble(dokkaebi::distanceToSqr)).orElse(null); if (target != null) dokkaebi.setTargetPlayer(target.getUUID()); else dokkaebi.clearTargetPlayer(); }
            // Idle hover while no target is around
            if (target == null) { dokkaebi.setDeltaMovement(dokkaebi.getDeltaMovement().scale(0.75).add(0.0, Math.sin((dokkaebi.tickCount + dokkaebi.getId()) * 0.08) * 0.004, 0.0)); return; }
        }
        dokkaebi.flyToward(target);
        long now = level.getGameTime();
        // Offer only within 5 blocks, after the offer cooldown and while no other offer is pending
        // for the player; the non-forced path queues the menu through UnannouncedGuiGate.
        if (eligibleTarget(target) && dokkaebi.distanceToSqr(target) <= 5.0 * 5.0 && now >= dokkaebi.nextOfferTick() && !hasPendingOffer(target)) showOffer(target, dokkaebi, false);
    }

    /**
     * Any live player within 64 blocks in the same level resets the timer to the -1 sentinel. The
     * first check that finds nobody stores the current tick; dormancy is due 100 ticks later.
     * Example: stored at 1000, the once-a-second checks at 1020 to 1080 return false and the one
     * at 1100 returns true.
     */
    private static boolean shouldBecomeDormant(NpcDokkaebiEntity dokkaebi) {
        ServerLevel level = (ServerLevel) dokkaebi.level(); long now = level.getGameTime();
        boolean nearby = level.players().stream().anyMatch(p -> p.isAlive() && dokkaebi.distanceToSqr(p) <= DESPAWN_DISTANCE_SQR);
        if (nearby) { dokkaebi.setNoNearbyPlayerSince(-1L); return false; }
        if (dokkaebi.noNearbyPlayerSince() < 0L) dokkaebi.setNoNearbyPlayerSince(now);
        return now - dokkaebi.noNearbyPlayerSince() >= DESPAWN_GRACE_TICKS;
    }

    /**
     * Chunk unload: snapshot with unloading=true, which keeps escorts loaded and writes the save
     * even though the entity is already on its way out.
     */
    public static void onUnloading(NpcDokkaebiEntity dokkaebi) { snapshotForRecall(dokkaebi, false, true); }

    /**
     * Handles Dokkaebis and their tagged escorts leaving a level. Killed escorts are unlinked from
     * the world data and, if loaded, from their host. Escorts unloaded with their chunk are
     * checkpointed as full NBT, with the type id added, so the next snapshot can merge them. Stale
     * copies and other removal reasons are ignored.
     */
    public static void onEntityLeaving(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (entity instanceof NpcDokkaebiEntity npc) { if (entity.getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK) onUnloading(npc); return; }
        if (!entity.getPersistentData().hasUUID("JeremisNpcDokkaebiEscort") || rejectStaleLoaded(entity)) return;
        UUID owner = entity.getPersistentData().getUUID("JeremisNpcDokkaebiEscort"); StarStreamWorldData data = StarStreamWorldData.get(level.getServer());
        if (entity.getRemovalReason() == Entity.RemovalReason.KILLED) { data.forgetDokkaebiEscort(owner, entity.getUUID()); NpcDokkaebiEntity host = find(level.getServer(), owner); if (host != null) host.removeEscort(entity.getUUID()); }
        else if (entity.getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK) { CompoundTag snapshot = new CompoundTag(); snapshot.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString()); entity.saveWithoutId(snapshot); data.checkpointDokkaebiEscort(owner, entity.getUUID(), snapshot); }
    }

    /**
     * On shutdown each still-loaded tracked Dokkaebi is stored as a dormant record without
     * discarding it or its escorts.
     */
    public static void onServerStopping(MinecraftServer server) {
        Set<UUID> ids = TRACKED.get(server); if (ids == null) return;
        for (UUID id : List.copyOf(ids)) { NpcDokkaebiEntity npc = find(server, id); if (npc != null) snapshotForRecall(npc, false); }
    }

    /**
     * Only Dokkaebis and escort-tagged entities are checked, both against the counter of the
     * owning Dokkaebi's UUID. A missing tag reads as 0, so an untagged copy counts as stale once
     * that counter is above 0. Example: a recall stamps generation 3, and a chunk copy still
     * carrying 2 is then rejected.
     */
    public static boolean rejectStaleLoaded(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level) || !(entity instanceof NpcDokkaebiEntity) && !entity.getPersistentData().hasUUID("JeremisNpcDokkaebiEscort")) return false;
        long expected = StarStreamWorldData.get(level.getServer()).dokkaebiRecallGeneration(entity instanceof NpcDokkaebiEntity ? entity.getUUID() : entity.getPersistentData().getUUID("JeremisNpcDokkaebiEscort")); return entity.getPersistentData().getLong(RECALL_GENERATION) < expected;
    }

    /**
     * The entity is discarded only after the snapshot succeeds, so a failed save leaves it in the
     * world. setDormant comes first because onDestroyed returns early for dormant entities,
     * keeping the record and name reservation.
     */
    private static void makeDormant(NpcDokkaebiEntity dokkaebi) {
        if (!snapshotForRecall(dokkaebi, true)) return;
        dokkaebi.setDormant(); dokkaebi.discard(); Set<UUID> tracked = TRACKED.get(dokkaebi.getServer()); if (tracked != null) tracked.remove(dokkaebi.getUUID());
    }

    /**
     * Normal (non-unloading) snapshot.
     */
    private static boolean snapshotForRecall(NpcDokkaebiEntity dokkaebi, boolean discardEscorts) { return snapshotForRecall(dokkaebi, discardEscorts, false); }

    // Stores the Dokkaebi with its escorts (previous snapshot, checkpoints and loaded ones merged) as a dormant record
    private static boolean snapshotForRecall(NpcDokkaebiEntity dokkaebi, boolean discardEscorts, boolean unloading) {
        // Removed entities are refused unless unloading, and a stale copy never overwrites the
        // stored record.
        MinecraftServer server = dokkaebi.getServer(); if (server == null || !unloading && dokkaebi.isRemoved() || rejectStaleLoaded(dokkaebi)) return false;
        // While unloading, saveWithoutId writes the data with the type id added by hand; otherwise
        // a false result from save() aborts the snapshot.
        CompoundTag snapshot = new CompoundTag(); if (unloading) { snapshot.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(dokkaebi.getType()).toString()); dokkaebi.saveWithoutId(snapshot); } else if (!dokkaebi.save(snapshot)) return false;
        StarStreamWorldData data = StarStreamWorldData.get(server);
        // Escort NBT is merged by UUID in three layers: the previous dormant record, then
        // world-data checkpoints, then currently loaded escorts. Each later layer overwrites the
        // earlier one, so duplicates collapse to the newest data.
        Map<UUID, CompoundTag> mergedEscorts = new LinkedHashMap<>(); CompoundTag previous = data.dormantDokkaebi(dokkaebi.getUUID()); if (previous != null) { ListTag previousEscorts = previous.getList("DormantEscorts", Tag.TAG_COMPOUND); for (int i = 0; i < previousEscorts.size(); i++) { CompoundTag saved = previousEscorts.getCompound(i); if (saved.hasUUID("UUID")) mergedEscorts.put(saved.getUUID("UUID"), saved.copy()); } }
        CompoundTag checkpoints = data.dokkaebiEscortCheckpoints(dokkaebi.getUUID()); for (String id : checkpoints.getAllKeys()) { CompoundTag saved = checkpoints.getCompound(id); if (saved.hasUUID("UUID")) mergedEscorts.put(saved.getUUID("UUID"), saved.copy()); }
        // When discarding, an escort still fighting a live target is dropped from the record and
        // left in the world. Every other loaded escort is saved and checkpointed; if its save
        // fails, the older entry stays.
        List<NpcIncarnationEntity> loadedEscorts = resolveEscorts(dokkaebi); for (NpcIncarnationEntity escort : loadedEscorts) { if (discardEscorts && escort.getTarget() != null && escort.getTarget().isAlive()) { mergedEscorts.remove(escort.getUUID()); continue; } CompoundTag saved = new CompoundTag(); if (escort.save(saved)) { mergedEscorts.put(escort.getUUID(), saved); data.checkpointDokkaebiEscort(dokkaebi.getUUID(), escort.getUUID(), saved); } }
        ListTag escorts = new ListTag(); mergedEscorts.values().forEach(escorts::add);
        snapshot.put("DormantEscorts", escorts); data.storeDormantDokkaebi(dokkaebi.getUUID(), snapshot);
        // Escorts in the record that are loaded in the Dokkaebi's own level are removed, since
        // their data now lives in the snapshot.
        if (discardEscorts) for (int i = 0; i < escorts.size(); i++) { Entity escort = ((ServerLevel) dokkaebi.level()).getEntity(escorts.getCompound(i).getUUID("UUID")); if (escort != null) escort.discard(); }
        return true;
    }

    /**
     * Any entity type with this UUID counts, from the first level where it is loaded and not
     * removed.
     */
    private static Entity findLoaded(MinecraftServer server, UUID id) { for (ServerLevel level : server.getAllLevels()) { Entity found = level.getEntity(id); if (found != null && !found.isRemoved()) return found; } return null; }

    /**
     * Rebuilds a dormant Dokkaebi near the caller. If one with that UUID is already alive
     * somewhere, it is returned and the record is left alone. The record is deleted only after
     * addFreshEntity succeeds. Every escort linked to the Dokkaebi is then unlinked from it,
     * whether it comes from the entity's list, the snapshot or a checkpoint.
     */
    private static NpcDokkaebiEntity restoreDormant(ServerPlayer caller, UUID id) {
        if (!ScenarioRules.enabled(caller) || !npcDokkaebisEnabled(caller)) return null;
        StarStreamWorldData data = StarStreamWorldData.get(caller.getServer()); CompoundTag snapshot = data.dormantDokkaebi(id); if (snapshot == null) return null;
        NpcDokkaebiEntity existing = find(caller.getServer(), id); if (existing != null) return existing;
        NpcDokkaebiEntity npc = ModEntities.NPC_DOKKAEBI.get().create(caller.serverLevel()); if (npc == null) return null;
        // load() takes the UUID from the snapshot, so the fresh entity keeps its identity. The new
        // generation stamp makes any older copy still saved in chunks stale.
        npc.load(snapshot); npc.getPersistentData().putLong(RECALL_GENERATION, data.advanceDokkaebiRecallGeneration(id));
        npc.moveTo(caller.getX() + 3.0, caller.getY() + 3.0, caller.getZ() + 3.0, caller.getYRot(), 0.0F);
        npc.setDeltaMovement(Vec3.ZERO); npc.clearRetaliationTarget(); npc.setTargetPlayer(caller.getUUID()); if (!caller.serverLevel().addFreshEntity(npc)) return null;
        data.removeDormantDokkaebi(id); track(npc);
        // Previously stored escorts are dropped on recall unless they are still fighting
        Set<UUID> legacyEscortIds = new LinkedHashSet<>(npc.escorts()); ListTag escorts = snapshot.getList("DormantEscorts", Tag.TAG_COMPOUND); for (int i = 0; i < escorts.size(); i++) { CompoundTag saved = escorts.getCompound(i); if (saved.hasUUID("UUID")) legacyEscortIds.add(saved.getUUID("UUID")); }
        CompoundTag checkpoints = data.dokkaebiEscortCheckpoints(id); for (String key : checkpoints.getAllKeys()) { CompoundTag saved = checkpoints.getCompound(key); if (saved.hasUUID("UUID")) legacyEscortIds.add(saved.getUUID("UUID")); }
        // Escorts fighting a live target stay in the world but are still forgotten in the world
        // data and removed from the Dokkaebi's escort list.
        for (UUID escortId : legacyEscortIds) { Entity loaded = findLoaded(caller.getServer(), escortId); boolean activeCombat = loaded instanceof NpcIncarnationEntity incarnation && incarnation.getTarget() != null && incarnation.getTarget().isAlive(); if (loaded != null && !activeCombat && !loaded.isRemoved()) loaded.discard(); data.forgetDokkaebiEscort(id, escortId); npc.removeEscort(escortId); }
        return npc;
    }

    /**
     * Right-click handling: members and the player's own channel Dokkaebi get an info line,
     * ineligible players a refusal. Everyone else gets a forced offer that skips the GUI gate and
     * the offer cooldown.
     */
    public static void interact(ServerPlayer player, NpcDokkaebiEntity dokkaebi) {
        if (player == null || dokkaebi == null) return;
        if (!npcDokkaebisEnabled(player)) { player.displayClientMessage(Component.literal("NPC Dokkaebis are disabled by gamerule.").withStyle(ChatFormatting.RED), true); return; }
        if (dokkaebi.members().contains(player.getUUID()) || dokkaebi.getUUID().equals(StarStreamManager.channelOwner(player))) { player.sendSystemMessage(Component.literal(dokkaebi.dokkaebiName() + " is your channel's Dokkaebi.").withStyle(ChatFormatting.AQUA)); return; }
        if (!eligibleTarget(player)) { player.sendSystemMessage(Component.literal("This Dokkaebi cannot offer you a channel contract right now.").withStyle(ChatFormatting.GRAY)); return; }
        dokkaebi.setTargetPlayer(player.getUUID()); showOffer(player, dokkaebi, true);
    }

    public static NpcDokkaebiEntity spawnNear(ServerPlayer player) { return spawnNear(player, true); }
    /**
     * Places a new Dokkaebi 14 to 24 blocks away horizontally at a random angle and 5 blocks up,
     * aimed at the player. Example: angle 0 and radius 14 puts it at x+14, z+0. The name is
     * reserved before the entity is added and released again if adding fails.
     */
    private static NpcDokkaebiEntity spawnNear(ServerPlayer player, boolean announceArrival) {
        if (player == null || !ScenarioRules.enabled(player) || !npcDokkaebisEnabled(player) || !(player.level() instanceof ServerLevel level)) return null;
        NpcDokkaebiEntity entity = ModEntities.NPC_DOKKAEBI.get().create(level); if (entity == null) return null;
        // A null name means every name in the pool is already reserved, so nothing spawns.
        String name = reserveName(level.getServer(), entity.getUUID()); if (name == null) return null; entity.initializeName(name);
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0, radius = 14.0 + level.getRandom().nextDouble() * 10.0;
        entity.moveTo(player.getX() + Math.cos(angle) * radius, player.getY() + 5.0, player.getZ() + Math.sin(angle) * radius, level.getRandom().nextFloat() * 360.0F, 0.0F);
        entity.setTargetPlayer(player.getUUID()); if (!level.addFreshEntity(entity)) { StarStreamWorldData.get(level.getServer()).releaseDokkaebiName(name, entity.getUUID()); return null; }
        // Combat stats are set only after the entity is in the world, and then it is tracked for
        // the spawn cap.
        entity.initializeCombatStats(true); track(entity); if (announceArrival) player.sendSystemMessage(Component.literal("The dokkaebi " + name + " appeared nearby.").withStyle(ChatFormatting.AQUA)); return entity;
    }

    /**
     * Returns false unless the placed fire completes the altar: fire on a high magisteel block, a
     * 3x3 gold floor beneath it, and a torch or wall torch on each horizontal side of the
     * magisteel. Once the shape matches it returns true even when summoning is refused.
     */
    public static boolean trySummoningRitual(ServerPlayer player, BlockPos firePos, BlockState placed) {
        if (player == null || firePos == null || placed == null || !placed.is(Blocks.FIRE) || !(player.level() instanceof ServerLevel level)) return false;
        BlockPos center = firePos.below();
        if (!HIGH_MAGISTEEL_BLOCK.equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(center).getBlock()))) return false;
        BlockPos base = center.below(); for (int x=-1;x<=1;x++) for (int z=-1;z<=1;z++) if (!level.getBlockState(base.offset(x,0,z)).is(Blocks.GOLD_BLOCK)) return false;
        for (Direction direction : Direction.Plane.HORIZONTAL) { BlockState torch = level.getBlockState(center.relative(direction)); if (!torch.is(Blocks.TORCH) && !torch.is(Blocks.WALL_TORCH)) return false; }
        // The altar still counts as handled while scenarios are off; requireEnabled handles the
        // player.
        if (!ScenarioRules.enabled(player)) { ScenarioRules.requireEnabled(player); return true; }
        if (!npcDokkaebisEnabled(player)) { player.displayClientMessage(Component.literal("NPC Dokkaebis are disabled by gamerule.").withStyle(ChatFormatting.RED), true); return true; }
        MinecraftServer server = level.getServer(); long now = server.overworld().getGameTime(); StarStreamWorldData data = StarStreamWorldData.get(server); long cooldown = data.dokkaebiRitualCooldownUntil();
        // The cooldown lives in world data, so it is shared by all players and altars.
        if (cooldown > now) { player.displayClientMessage(Component.literal("The Dokkaebi altar is dormant for another " + formatDuration(cooldown - now) + ".").withStyle(ChatFormatting.YELLOW), true); return true; }
        // The cooldown is claimed before searching, and timed spawns are pushed back to at least
        // the same tick.
        long claimedUntil = now + RITUAL_COOLDOWN; data.setDokkaebiRitualCooldownUntil(claimedUntil); NEXT_SPAWN.put(server, Math.max(NEXT_SPAWN.getOrDefault(server, 0L), claimedUntil));
        // Order of choice: the player's loaded channel Dokkaebi, then its dormant record, then the
        // first dormant record that restores, and last a fresh spawn without the arrival message.
        UUID channelOwner = StarStreamManager.channelOwner(player); NpcDokkaebiEntity summoned = channelOwner == null ? null : find(server, channelOwner); if (summoned == null && channelOwner != null) summoned = restoreDormant(player, channelOwner);
        if (summoned == null) for (UUID id : data.dormantDokkaebiIds()) { summoned = restoreDormant(player, id); if (summoned != null) break; }
        // A found or restored Dokkaebi is moved 3 blocks from the player on each axis; a fresh
        // spawn keeps its ring position.
        if (summoned == null) summoned = spawnNear(player, false); else { summoned.setTargetPlayer(player.getUUID()); summoned.teleportTo(player.serverLevel(), player.getX()+3.0, player.getY()+3.0, player.getZ()+3.0, Set.of(), player.getYRot(), 0.0F); }
        // Only the altar cooldown is rolled back here; the pushed timed-spawn time stays.
        if (summoned == null) { data.setDokkaebiRitualCooldownUntil(now); player.displayClientMessage(Component.literal("No unclaimed Dokkaebi name answered the altar.").withStyle(ChatFormatting.RED), true); return true; }
        // The altar is consumed only on success.
        transformAltar(level, firePos, center, base); server.getPlayerList().broadcastSystemMessage(Component.literal("The dokkaebi " + summoned.dokkaebiName() + " has answered your call").withStyle(ChatFormatting.AQUA), false); return true;
    }

    /**
     * A pending offer whose Dokkaebi is no longer alive and loaded is cleared here, so it stops
     * blocking new offers.
     */
    public static boolean hasPendingOffer(ServerPlayer player) { CompoundTag data = persisted(player); if (!data.hasUUID(PENDING)) return false; if (find(player.getServer(), data.getUUID(PENDING)) != null) return true; clearPending(player); return false; }
    public static NpcDokkaebiEntity pendingDokkaebi(ServerPlayer player) { CompoundTag data = persisted(player); return !data.hasUUID(PENDING) ? null : find(player.getServer(), data.getUUID(PENDING)); }
    /**
     * Clamped to 20..70; a missing value reads as 0 and becomes 20.
     */
    public static int pendingPlayerShare(ServerPlayer player) { return Math.max(20, Math.min(70, persisted(player).getInt(PENDING_SHARE))); }
    public static boolean pendingBag(ServerPlayer player) { return persisted(player).getBoolean(PENDING_BAG); }

    /**
     * The Dokkaebi gets the rest of the split, e.g. a 35% player share gives 65%. If joining the
     * channel fails, the pending offer is kept and 0 is returned; on success the player becomes a
     * member and the offer is cleared.
     */
    public static int acceptOffer(ServerPlayer player) {
        if (!npcDokkaebisEnabled(player)) { clearPending(player); return fail(player, "NPC Dokkaebis are disabled by gamerule."); }
        NpcDokkaebiEntity dokkaebi = pendingDokkaebi(player); if (dokkaebi == null || !eligibleTarget(player)) { clearPending(player); return fail(player, "That contract offer expired."); }
        int playerShare = pendingPlayerShare(player); boolean bag = pendingBag(player);
        StarStreamManager.ContractTerms terms = new StarStreamManager.ContractTerms(true, 100 - playerShare, true, true, bag);
        if (StarStreamManager.joinNpcDokkaebiChannel(player, dokkaebi, terms) <= 0) return 0; dokkaebi.addMember(player.getUUID()); dokkaebi.clearTargetPlayer(); clearPending(player);
        player.sendSystemMessage(Component.literal("You signed " + dokkaebi.dokkaebiName() + "'s contract: " + playerShare + "% to you / " + (100 - playerShare) + "% to the Dokkaebi" + (bag ? " • permanent Bag access" : "") + ".").withStyle(ChatFormatting.GREEN)); return 1;
    }

    /**
     * The offer is cleared first, then the refusal is counted. From the fourth refusal on, bounty
     * escorts are spawned and a bounty is started; if none starts, idle escorts are removed again.
     * Below that, the Dokkaebi waits 300 ticks (15 seconds) before its next offer.
     */
    public static int declineOffer(ServerPlayer player) {
        if (!npcDokkaebisEnabled(player)) { clearPending(player); return fail(player, "NPC Dokkaebis are disabled by gamerule."); }
        NpcDokkaebiEntity dokkaebi = pendingDokkaebi(player); clearPending(player); if (dokkaebi == null) return fail(player, "That contract offer expired.");
        int refused = dokkaebi.recordRefusal(); if (refused >= 4) { List<NpcIncarnationEntity> escorts = spawnBountyEscorts(dokkaebi, player); dokkaebi.playBountyAnimation(); boolean started = BountyScenarioManager.start(dokkaebi.getUUID(), dokkaebi.dokkaebiName(), player, escorts); if (!started) discardIdleEscorts(dokkaebi); dokkaebi.clearTargetPlayer(); }
        else dokkaebi.setNextOfferTick(dokkaebi.level().getGameTime() + 300L); return 1;
    }

    /**
     * Brings a loaded or restored channel Dokkaebi to the member, teleporting it when it is in
     * another level or beyond 64 blocks. Without one, the channel owner is treated as a player: if
     * online, they are told and, in the same level only, teleported next to the member.
     */
    public static int callDokkaebi(ServerPlayer member) {
        if (member == null || member.getServer() == null) return 0;
        if (!npcDokkaebisEnabled(member)) return fail(member, "NPC Dokkaebis are disabled by gamerule.");
        UUID ownerId = StarStreamManager.channelOwner(member); if (ownerId == null) return fail(member, "You do not have a channel Dokkaebi.");
        NpcDokkaebiEntity npc = find(member.getServer(), ownerId); if (npc == null) npc = restoreDormant(member, ownerId); if (npc != null) { npc.setTargetPlayer(member.getUUID()); if (npc.level() != member.level() || npc.distanceToSqr(member) > DESPAWN_DISTANCE_SQR) npc.teleportTo(member.serverLevel(), member.getX()+3.0, member.getY()+3.0, member.getZ()+3.0, Set.of(), member.getYRot(), 0.0F); member.sendSystemMessage(Component.literal(npc.dokkaebiName() + " is on the way.").withStyle(ChatFormatting.AQUA)); return 1; }
        ServerPlayer owner = member.getServer().getPlayerList().getPlayer(ownerId); if (owner == null) return fail(member, "Your Dokkaebi is currently unavailable.");
        owner.sendSystemMessage(Component.literal(member.getGameProfile().getName() + " called for their Dokkaebi.").withStyle(ChatFormatting.AQUA)); if (owner.level() == member.level()) owner.teleportTo(member.getX()+3.0, member.getY(), member.getZ()+3.0); return 1;
    }

    /**
     * Starts a channel scenario: with an NPC owner it starts right away, with a player owner it
     * opens the grade menu for them, which counts as success. The 6000-tick (five-minute) cooldown
     * is stored only after a successful result.
     */
    public static int requestScenario(ServerPlayer member) {
        UUID ownerId = StarStreamManager.channelOwner(member); if (ownerId == null || member.getServer() == null) return fail(member, "Join a channel before requesting a scenario.");
        CompoundTag data = persisted(member); long now = member.getServer().overworld().getGameTime(); long until = data.getLong(REQUEST_COOLDOWN);
        // Remaining seconds round up, e.g. 21 ticks shows as 2s.
        if (until > now) return fail(member, "You may request another scenario in " + ((until - now + 19L) / 20L) + "s.");
        NpcDokkaebiEntity npc = find(member.getServer(), ownerId); int result;
        if (npc != null) result = ChannelScenarioManager.startNpc(npc); else {
            ServerPlayer owner = member.getServer().getPlayerList().getPlayer(ownerId); if (owner == null) return fail(member, "Your Dokkaebi is currently unavailable.");
            owner.sendSystemMessage(Component.literal(member.getGameProfile().getName() + " requested a channel scenario. Choose its grade and type now.").withStyle(ChatFormatting.AQUA)); StarStreamMenus.openChannelScenarioGrades(owner); member.sendSystemMessage(Component.literal("Your Dokkaebi is choosing the requested scenario.").withStyle(ChatFormatting.AQUA)); result = 1;
        }
        if (result > 0) { data.putLong(REQUEST_COOLDOWN, now + 5L * 60L * 20L); save(member, data); } return result;
    }

    /**
     * On load, a Dokkaebi is tracked and its stored name re-reserved; when that fails, a fresh
     * name is drawn from the pool, and if none can be reserved the old name stays.
     */
    public static void trackLoaded(Entity entity) { if (entity instanceof NpcDokkaebiEntity dokkaebi) { track(dokkaebi); StarStreamWorldData data = StarStreamWorldData.get(dokkaebi.getServer()); if (!data.reserveDokkaebiName(dokkaebi.dokkaebiName(), dokkaebi.getUUID())) { String replacement = reserveName(dokkaebi.getServer(), dokkaebi.getUUID()); if (replacement != null) dokkaebi.initializeName(replacement); } } }
    /**
     * Only a live NpcDokkaebiEntity matches; other entities with the UUID are skipped.
     */
    public static NpcDokkaebiEntity find(MinecraftServer server, UUID id) { if (server == null || id == null) return null; for (ServerLevel level : server.getAllLevels()) { Entity entity = level.getEntity(id); if (entity instanceof NpcDokkaebiEntity dokkaebi && dokkaebi.isAlive()) return dokkaebi; } return null; }

    /**
     * Real destruction of an active Dokkaebi deletes its dormant record, frees its name and
     * untracks it. Dormant ones are skipped so their stored record survives the discard.
     */
    public static void onDestroyed(NpcDokkaebiEntity entity) {
        if (entity == null || entity.getServer() == null || entity.isDormant()) return;
        StarStreamWorldData data = StarStreamWorldData.get(entity.getServer());
        data.removeDormantDokkaebi(entity.getUUID());
        data.releaseDokkaebiName(entity.dokkaebiName(), entity.getUUID());
        Set<UUID> ids = TRACKED.get(entity.getServer()); if (ids != null) ids.remove(entity.getUUID());
    }

    /**
     * Resolves the causing entity, then the direct one, each to a player or a projectile's player
     * owner. Only a Mythical-grade Demon King or a seventh-stage Transcendent is returned.
     */
    public static ServerPlayer qualifiedAttacker(DamageSource source) {
        if (source == null) return null; ServerPlayer player = playerOwner(source.getEntity()); if (player == null) player = playerOwner(source.getDirectEntity()); if (player == null) return null;
        boolean mythicalDemonKing = CosmicAwakeningManager.isDemonKing(player) && CosmicAwakeningManager.grade(player) == CosmicAwakeningManager.Grade.MYTHICAL;
        boolean seventhTranscendent = TranscendenceManager.currentStage(player) == TranscendentRace.Stage.SEVENTH;
        return mythicalDemonKing || seventhTranscendent ? player : null;
    }

    /**
     * Uses the same qualification as qualifiedAttacker, but only for the given attacker entity. A
     * qualified hit starts retaliation or a bounty before the damage is adjusted.
     */
    public static boolean allowSpiritualDamage(NpcDokkaebiEntity victim, Entity attacker, Changeable<Float> amount) {
        ServerPlayer player = playerOwner(attacker);
        if (player == null) return false;
        boolean qualified = (CosmicAwakeningManager.isDemonKing(player) && CosmicAwakeningManager.grade(player) == CosmicAwakeningManager.Grade.MYTHICAL) || TranscendenceManager.currentStage(player) == TranscendentRace.Stage.SEVENTH;
        if (!qualified) return false;
        onAuthorizedAttack(victim, player);
        if (amount != null && amount.isPresent()) {
            float value = amount.get();
            // Caps non-finite or huge hits so they cannot one-shot the Dokkaebi
            if (!Float.isFinite(value) || value >= 900000.0F) {
                double current = TensuraStorages.getExistenceFrom(victim).getSpiritualHealth();
                // The hit becomes current spiritual health minus 1, kept between 0 and 25000; e.g.
                // 10000 health gives 9999, and 40000 gives 25000.
                amount.set((float) Math.min(25000.0, Math.max(0.0, current - 1.0)));
            }
        }
        return true;
    }

    /**
     * Only one level of projectile ownership is followed.
     */
    private static ServerPlayer playerOwner(Entity entity) {
        if (entity instanceof ServerPlayer player) return player;
        if (entity instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer player) return player;
        return null;
    }
    /**
     * Marks the attacker as the retaliation target that tickEntity acts on. A bounty starts only
     * when the attacker has none active; if it fails to start, idle escorts are removed, and the
     * warning is sent only on success.
     */
    public static void onAuthorizedAttack(NpcDokkaebiEntity dokkaebi, ServerPlayer attacker) { if (dokkaebi == null || attacker == null || dokkaebi.level().isClientSide() || !npcDokkaebisEnabled(attacker)) return; dokkaebi.setRetaliationTarget(attacker.getUUID()); dokkaebi.setTarget(attacker); if (!BountyScenarioManager.isActive(attacker)) { boolean started = BountyScenarioManager.start(dokkaebi.getUUID(), dokkaebi.dokkaebiName(), attacker, spawnBountyEscorts(dokkaebi, attacker)); if (!started) { discardIdleEscorts(dokkaebi); } else attacker.sendSystemMessage(Component.literal(dokkaebi.dokkaebiName() + " has marked you for attacking a Dokkaebi.").withStyle(ChatFormatting.DARK_RED)); } }

    /**
     * Combat loop while retaliating. In another level, the Dokkaebi just teleports near the target
     * that tick. Otherwise it closes in and uses three attacks, each gated by its own next-tick
     * field and range.
     */
    private static void tickRetaliation(NpcDokkaebiEntity dokkaebi, ServerPlayer target) {
        if (!(dokkaebi.level() instanceof ServerLevel level)) return; if (target.level() != level) { dokkaebi.teleportTo(target.serverLevel(), target.getX() + 5.0, target.getY() + 3.0, target.getZ() + 5.0, Set.of(), target.getYRot(), 0.0F); return; }
        long now = level.getGameTime(); ensureCombatLoadout(dokkaebi); dokkaebi.flyToward(target); face(dokkaebi, target);
        // Melee once per 20 ticks within 6 blocks, for at least 1 damage. invulnerableTime is
        // reset so the hit is not absorbed by the target's hurt cooldown.
        if (dokkaebi.distanceToSqr(target) <= 6.0 * 6.0 && now >= dokkaebi.nextMeleeTick()) { dokkaebi.setNextMeleeTick(now + 20L); target.invulnerableTime = 0; target.hurt(dokkaebi.damageSources().mobAttack(dokkaebi), (float) Math.max(1.0, dokkaebi.getAttributeValue(Attributes.ATTACK_DAMAGE))); }
        // Shrine of the Fallen every 100 ticks within 40 blocks, in mode 0 with its skill cooldown
        // cleared first so the release is not blocked.
        if (now >= dokkaebi.nextShrineTick() && dokkaebi.distanceToSqr(target) <= 40.0 * 40.0) { dokkaebi.setNextShrineTick(now + 100L); SkillAPI.getSkillsFrom(dokkaebi).getSkill(ModSkills.SHRINE_OF_THE_FALLEN.get()).ifPresent(skill -> { skill.getOrCreateTag().putInt("ShrineSelectedMode", 0); skill.setCoolDowns(0); skill.markDirty(); ModSkills.SHRINE_OF_THE_FALLEN.get().onRelease(skill, dokkaebi, 1, 0, 1); }); }
        // Merciless window: at or below half health (e.g. 10 of 20) or under Fear.
        boolean mercilessWindow = target.getHealth() <= target.getMaxHealth() * 0.5F || target.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.FEAR));
        // Merciless is held every 240 ticks within 16 blocks, with its cooldown cleared first.
        if (mercilessWindow && now >= dokkaebi.nextMercilessTick() && dokkaebi.distanceToSqr(target) <= 16.0 * 16.0) { dokkaebi.setNextMercilessTick(now + 240L); SkillAPI.getSkillsFrom(dokkaebi).getSkill(UniqueSkills.MERCILESS.get()).ifPresent(skill -> { skill.setCoolDowns(0); ((MercilessSkill) UniqueSkills.MERCILESS.get()).onHeld(skill, dokkaebi, 20, 0); }); }
    }

    /**
     * Teaches the three combat skills once. The flag is set only when all three are present, so a
     * partial or failed attempt, including any RuntimeException that is swallowed, is retried on
     * the next retaliation tick.
     */
    private static void ensureCombatLoadout(NpcDokkaebiEntity dokkaebi) { if (dokkaebi.getPersistentData().getBoolean("JeremisDokkaebiCombatLoadout")) return; try { SkillStorage storage = SkillAPI.getSkillsFrom(dokkaebi); if (storage.getSkill(ModSkills.SWORD_DIVERGENT_SILA_DIVINE_GENERAL_OF_ADAPTION.get()).isEmpty()) storage.learnSkill(ModSkills.SWORD_DIVERGENT_SILA_DIVINE_GENERAL_OF_ADAPTION.get()); if (storage.getSkill(ModSkills.SHRINE_OF_THE_FALLEN.get()).isEmpty()) storage.learnSkill(ModSkills.SHRINE_OF_THE_FALLEN.get()); if (storage.getSkill(UniqueSkills.MERCILESS.get()).isEmpty()) storage.learnSkill(UniqueSkills.MERCILESS.get()); boolean complete = storage.getSkill(ModSkills.SWORD_DIVERGENT_SILA_DIVINE_GENERAL_OF_ADAPTION.get()).isPresent() && storage.getSkill(ModSkills.SHRINE_OF_THE_FALLEN.get()).isPresent() && storage.getSkill(UniqueSkills.MERCILESS.get()).isPresent(); storage.markDirty(); if (complete) dokkaebi.getPersistentData().putBoolean("JeremisDokkaebiCombatLoadout", true); } catch (RuntimeException ignored) {} }
    /**
     * Aims body, head and pitch at the target's eyes. Example: a target straight along +z gives
     * yaw 0, one along +x gives yaw -90; a target above gives negative pitch.
     */
    private static void face(NpcDokkaebiEntity source, LivingEntity target) { Vec3 delta = target.getEyePosition().subtract(source.getEyePosition()); double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z); source.setYRot((float) Math.toDegrees(Math.atan2(-delta.x, delta.z))); source.setYHeadRot(source.getYRot()); source.setXRot((float) -Math.toDegrees(Math.atan2(delta.y, horizontal))); source.getLookControl().setLookAt(target, 90.0F, 90.0F); }
    /**
     * Consumes the altar: the gold floor becomes redstone blocks, magisteel and fire become air,
     * and every side torch, wall torches included, becomes a standing redstone torch.
     */
    private static void transformAltar(ServerLevel level, BlockPos firePos, BlockPos center, BlockPos base) { List<BlockPos> torchPositions = new ArrayList<>(); for (Direction direction : Direction.Plane.HORIZONTAL) torchPositions.add(center.relative(direction)); for (int x=-1;x<=1;x++) for (int z=-1;z<=1;z++) level.setBlockAndUpdate(base.offset(x,0,z), Blocks.REDSTONE_BLOCK.defaultBlockState()); level.setBlockAndUpdate(center, Blocks.AIR.defaultBlockState()); level.setBlockAndUpdate(firePos, Blocks.AIR.defaultBlockState()); for (int i = 0; i < torchPositions.size(); i++) level.setBlockAndUpdate(torchPositions.get(i), Blocks.REDSTONE_TORCH.defaultBlockState()); }
    /**
     * Forced offers show at once. Queued ones set the 1200-tick cooldown right away, even if never
     * shown, and when the gate runs they re-check life, eligibility, same level, an 8-block range
     * and any pending offer.
     */
    private static void showOffer(ServerPlayer player, NpcDokkaebiEntity dokkaebi, boolean force) {
        if (player == null || dokkaebi == null) return;
        if (!force) {
            if (UnannouncedGuiGate.isPending(player)) return;
            dokkaebi.setNextOfferTick(dokkaebi.level().getGameTime() + 1200L);
            UnannouncedGuiGate.queue(player, current -> { if (!current.isAlive() || !eligibleTarget(current) || !dokkaebi.isAlive() || dokkaebi.isRemoved() || current.level() != dokkaebi.level() || dokkaebi.distanceToSqr(current) > 8.0 * 8.0 || hasPendingOffer(current)) return; showOfferNow(current, dokkaebi); });
            return;
        }
        showOfferNow(player, dokkaebi);
    }

    /**
     * Stores a random share of 20..70 (20 + nextInt(51)) and a coin-flip Bag flag before opening
     * the menu, so acceptOffer reads the same terms.
     */
    private static void showOfferNow(ServerPlayer player, NpcDokkaebiEntity dokkaebi) {
        CompoundTag data = persisted(player); data.putUUID(PENDING, dokkaebi.getUUID()); data.putInt(PENDING_SHARE, 20 + dokkaebi.getRandom().nextInt(51)); data.putBoolean(PENDING_BAG, dokkaebi.getRandom().nextBoolean()); save(player, data);
        dokkaebi.playOfferAnimation(); dokkaebi.setNextOfferTick(dokkaebi.level().getGameTime() + 1200L); StarStreamMenus.openNpcDokkaebiOffer(player);
    }

    /**
     * Eligible means alive, not creative or spectator, not of the Dokkaebi race, not in a channel
     * and not under an active bounty.
     */
    private static boolean eligibleTarget(ServerPlayer player) { return player != null && player.isAlive() && !player.isCreative() && !player.isSpectator() && DokkaebiRace.currentStage(player) == null && StarStreamManager.channelOwner(player) == null && !BountyScenarioManager.isActive(player); }
    /**
     * The gamerule is read from the overworld for all levels.
     */
    private static boolean npcDokkaebisEnabled(MinecraftServer server) { return server != null && server.overworld().getGameRules().getBoolean(ModGameRules.NPC_DOKKAEBIS_ON); }
    private static boolean npcDokkaebisEnabled(ServerPlayer player) { return player != null && npcDokkaebisEnabled(player.getServer()); }
    /**
     * Prunes ids that are no longer loaded; for the rest, escorts are discarded and unlinked
     * before the Dokkaebi is snapshotted and removed.
     */
    private static void parkLoadedDokkaebis(MinecraftServer server) { Set<UUID> ids = TRACKED.get(server); if (ids == null || ids.isEmpty()) return; for (UUID id : List.copyOf(ids)) { NpcDokkaebiEntity dokkaebi = find(server, id); if (dokkaebi == null) { ids.remove(id); continue; } discardAllEscorts(dokkaebi); makeDormant(dokkaebi); } }
    /**
     * Keeps only loaded, alive escorts that fight a live target or carry the passive tag. Every
     * other id, including escorts not loaded anywhere, is discarded if loaded and unlinked from
     * the world data and the Dokkaebi.
     */
    private static void discardIdleEscorts(NpcDokkaebiEntity dokkaebi) { if (dokkaebi == null || dokkaebi.getServer() == null) return; StarStreamWorldData data = StarStreamWorldData.get(dokkaebi.getServer()); for (UUID id : List.copyOf(dokkaebi.escorts())) { Entity entity = findLoaded(dokkaebi.getServer(), id); if (entity instanceof NpcIncarnationEntity escort && escort.isAlive() && (escort.getTarget() != null && escort.getTarget().isAlive() || escort.getPersistentData().getBoolean(BountyScenarioManager.TAG_PASSIVE))) continue; if (entity != null && !entity.isRemoved()) entity.discard(); data.forgetDokkaebiEscort(dokkaebi.getUUID(), id); dokkaebi.removeEscort(id); } }
    /**
     * Same as discardIdleEscorts but with no exceptions.
     */
    private static void discardAllEscorts(NpcDokkaebiEntity dokkaebi) { if (dokkaebi == null || dokkaebi.getServer() == null) return; StarStreamWorldData data = StarStreamWorldData.get(dokkaebi.getServer()); for (UUID id : List.copyOf(dokkaebi.escorts())) { Entity entity = findLoaded(dokkaebi.getServer(), id); if (entity != null && !entity.isRemoved()) entity.discard(); data.forgetDokkaebiEscort(dokkaebi.getUUID(), id); dokkaebi.removeEscort(id); } }
    /**
     * Reuses any live escorts left after pruning idle ones; otherwise spawns 3 to 5 grade C
     * personal incarnations, the i-th around a square of radius 4+2i centred on the target. Each
     * is tagged with its owner and the current recall generation so rejectStaleLoaded accepts it.
     * Failed spawns are skipped, so fewer may come back.
     */
    private static List<NpcIncarnationEntity> spawnBountyEscorts(NpcDokkaebiEntity dokkaebi, ServerPlayer target) { if (dokkaebi == null || target == null || !(dokkaebi.level() instanceof ServerLevel level) || !npcDokkaebisEnabled(level.getServer())) return List.of(); discardIdleEscorts(dokkaebi); List<NpcIncarnationEntity> existing = resolveEscorts(dokkaebi); if (!existing.isEmpty()) return existing; int count = 3 + level.getRandom().nextInt(3); for (int i = 0; i < count; i++) { BlockPos pos = groundNear(level, target.blockPosition(), 4 + i * 2); NpcIncarnationEntity npc = NpcIncarnationManager.spawn(level, pos, WorldScenarioManager.Grade.C, NpcIncarnationData.ScenarioScope.PERSONAL, null); if (npc == null) continue; npc.setPersistenceRequired(); npc.getPersistentData().putUUID("JeremisNpcDokkaebiEscort", dokkaebi.getUUID()); npc.getPersistentData().putBoolean("JeremisNpcDokkaebiTemporaryEscort", true); npc.getPersistentData().putLong(RECALL_GENERATION, StarStreamWorldData.get(level.getServer()).dokkaebiRecallGeneration(dokkaebi.getUUID())); dokkaebi.addEscort(npc.getUUID()); } return resolveEscorts(dokkaebi); }
    /**
     * Only escorts alive in the Dokkaebi's own level are returned.
     */
    private static List<NpcIncarnationEntity> resolveEscorts(NpcDokkaebiEntity dokkaebi) { List<NpcIncarnationEntity> values = new ArrayList<>(); for (UUID id : dokkaebi.escorts()) { Entity entity = ((ServerLevel) dokkaebi.level()).getEntity(id); if (entity instanceof NpcIncarnationEntity npc && npc.isAlive()) values.add(npc); } return values; }
    private static void track(NpcDokkaebiEntity entity) { if (entity != null && entity.getServer() != null) TRACKED.computeIfAbsent(entity.getServer(), ignored -> new LinkedHashSet<>()).add(entity.getUUID()); }
    /**
     * Also shrinks the stored set, which keeps the MAX_LOADED count in tick() to live, loaded
     * Dokkaebis.
     */
    private static Set<UUID> tracked(MinecraftServer server) { Set<UUID> values = TRACKED.computeIfAbsent(server, ignored -> new LinkedHashSet<>()); values.removeIf(id -> find(server, id) == null); return values; }
    /**
     * Shuffles with a seed taken from the overworld random and returns the first name the world
     * data lets this UUID reserve, or null.
     */
    private static String reserveName(MinecraftServer server, UUID id) { List<String> shuffled = new ArrayList<>(NAMES); Collections.shuffle(shuffled, new Random(server.overworld().getRandom().nextLong())); StarStreamWorldData data = StarStreamWorldData.get(server); for (String name : shuffled) if (data.reserveDokkaebiName(name, id)) return name; return null; }
    /**
     * x and z fall uniformly within ±radius of the centre (radius 4 gives offsets -4..4), and y is
     * the top of the motion-blocking, non-leaf column.
     */
    private static BlockPos groundNear(ServerLevel level, BlockPos center, int radius) { int x = center.getX() + level.getRandom().nextInt(radius * 2 + 1) - radius, z = center.getZ() + level.getRandom().nextInt(radius * 2 + 1) - radius; int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); return new BlockPos(x, y, z); }
    /**
     * Rounds partial seconds up; e.g. 1234 ticks gives 62 seconds and "1:02".
     */
    private static String formatDuration(long ticks) { long seconds = Math.max(0L, (ticks + 19L) / 20L); return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L); }
    /**
     * Returns a copy, so edits reach the player only through save().
     */
    private static CompoundTag persisted(ServerPlayer player) { CompoundTag root = player.getPersistentData(); return root.contains(PLAYER_PERSISTED, Tag.TAG_COMPOUND) ? root.getCompound(PLAYER_PERSISTED).copy() : new CompoundTag(); }
    private static void save(ServerPlayer player, CompoundTag data) { player.getPersistentData().put(PLAYER_PERSISTED, data); }
    private static void clearPending(ServerPlayer player) { CompoundTag data = persisted(player); data.remove(PENDING); data.remove(PENDING_SHARE); data.remove(PENDING_BAG); save(player, data); }
    /**
     * Shows the text on the action bar and returns 0 so callers can return it directly as their
     * failure result.
     */
    private static int fail(ServerPlayer player, String text) { if (player != null) player.displayClientMessage(Component.literal(text).withStyle(ChatFormatting.RED), true); return 0; }
}
