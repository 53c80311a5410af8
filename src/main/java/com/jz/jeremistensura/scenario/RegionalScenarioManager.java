package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.config.HostingConfig;
import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.incarnation.NpcIncarnationData;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.incarnation.NpcIncarnationManager;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.starstream.PaidServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RegionalScenarioManager {
    private static final Map<MinecraftServer, Map<UUID, RegionalScenario>> ACTIVE = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<MinecraftServer, Long> LAST_TICK = Collections.synchronizedMap(new WeakHashMap<>());
    private static final long DEFAULT_NO_ACCEPT_DISCARD_TICKS = 20L * 30L;

    private RegionalScenarioManager() {
    }

    public static UUID create(ServerPlayer source, WorldScenarioManager.Grade grade, String title) {
        if (!FeatureConfig.regionalScenariosEnabled() || !ScenarioRules.enabled(source)) {
            return null;
        }

        if (source == null || !(source.level() instanceof ServerLevel level)) {
            return null;
        }

        return createAt(source, level, source.blockPosition(), grade, title);
    }

    public static UUID createAt(
            ServerPlayer source,
            ServerLevel level,
            BlockPos center,
            WorldScenarioManager.Grade grade,
            String title
    ) {
        if (!FeatureConfig.regionalScenariosEnabled() || !ScenarioRules.enabled(source)) {
            if (source != null && !FeatureConfig.regionalScenariosEnabled()) {
                source.sendSystemMessage(Component.literal("Regional scenarios are disabled by server config.")
                        .withStyle(ChatFormatting.RED));
            } else if (source != null) {
                ScenarioRules.requireEnabled(source);
            }

            return null;
        }

        if (source == null || level == null || center == null || grade == null) {
            return null;
        }

        MinecraftServer server = source.getServer();
        long now = level.getGameTime();
        long discardTicks = Math.max(20L, server.getGameRules().getInt(ModGameRules.REGIONAL_SCENARIO_DISCARD_TICKS));

        RegionalScenario scenario = new RegionalScenario(grade, title, level, center, now, discardTicks);
        scenarios(server).put(scenario.id, scenario);
        forceLoad(level, scenario, true);

        NpcIncarnationManager.maybeSpawnForRegionalScenario(level, scenario.id, grade, scenario.center)
                .ifPresent(npc -> scenario.joinedNpcs.add(npc.getUUID()));

        return scenario.id;
    }

    public static int adminStart(ServerPlayer source, String rawGrade, String selection) {
        if (!PaidServiceManager.requireActive(source, "Regional Scenarios")) {
            return 0;
        }

        return adminStartAt(source, source.serverLevel(), source.blockPosition(), rawGrade, selection);
    }

    public static int adminStartAt(
            ServerPlayer source,
            ServerLevel level,
            BlockPos center,
            String rawGrade,
            String selection
    ) {
        if (!PaidServiceManager.requireActive(source, "Regional Scenarios")) {
            return 0;
        }

        Optional<WorldScenarioManager.Grade> parsed = WorldScenarioManager.Grade.parse(rawGrade);

        if (parsed.isEmpty()) {
            source.sendSystemMessage(Component.literal("Choose f, d, c, b, a, s, historical, narrative or mythical.")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }

        String resolvedTitle = resolveRegionalTitle(source, rawGrade, selection);
        UUID id = createAt(source, level, center, parsed.get(), resolvedTitle);

        if (id == null) {
            return 0;
        }

        source.sendSystemMessage(Component.literal(
                        "Created regional scenario " + id
                                + " at " + center.getX() + " " + center.getY() + " " + center.getZ()
                                + " using selection '" + normalizeSelection(selection) + "'."
                )
                .withStyle(ChatFormatting.GREEN));

        return 1;
    }

    private static String resolveRegionalTitle(ServerPlayer source, String rawGrade, String selection) {
        String normalized = normalizeSelection(selection);

        return HostingConfig.customScenario(normalized)
                .map(HostingConfig.CustomScenarioDefinition::title)
                .orElseGet(() -> WorldScenarioManager.describeChallenge(source.getServer(), rawGrade, normalized));
    }

    private static String normalizeSelection(String selection) {
        return selection == null || selection.isBlank() ? "random" : selection.trim();
    }

    public static int accept(ServerPlayer player, String idText) {
        if (!ScenarioRules.requireEnabled(player)) {
            return 0;
        }

        RegionalScenario scenario = find(player.getServer(), idText);

        if (scenario == null || !near(player, scenario, radius(player.getServer()))) {
            return 0;
        }

        scenario.offeredPlayers.remove(player.getUUID());
        scenario.declinedPlayers.remove(player.getUUID());
        scenario.joinedPlayers.add(player.getUUID());
        scenario.declinedByTarget = false;
        return 1;
    }

    public static int decline(ServerPlayer player, String idText) {
        RegionalScenario scenario = find(player.getServer(), idText);

        if (scenario == null || !near(player, scenario, Math.max(radius(player.getServer()), 512))) {
            return 0;
        }

        scenario.declinedByTarget = true;
        long now = player.level().getGameTime();
        scenario.noAcceptDiscardAt = now + DEFAULT_NO_ACCEPT_DISCARD_TICKS;
        scenario.offeredPlayers.remove(player.getUUID());
        scenario.declinedPlayers.add(player.getUUID());
        scenario.joinedPlayers.remove(player.getUUID());
        return 1;
    }

    public static int decline(ServerPlayer player) {
        RegionalScenario scenario = nearestOffer(player, radius(player.getServer()));

        if (scenario == null) {
            return 0;
        }

        return decline(player, scenario.id.toString());
    }


    public static int openScenarioCard(ServerPlayer player) {
        RegionalScenario scenario = nearestOffer(player, Math.max(radius(player.getServer()), 512));

        if (scenario == null) {
            return 0;
        }

        openScenarioCard(player, scenario, !scenario.joinedPlayers.contains(player.getUUID()) && !scenario.declinedPlayers.contains(player.getUUID()));
        return 1;
    }

    public static boolean hasNearbyScenario(ServerPlayer player) {
        return player != null && player.getServer() != null && nearestOffer(player, Math.max(radius(player.getServer()), 512)) != null;
    }

    public static boolean isActiveParticipant(ServerPlayer player) {
        if (player == null || player.getServer() == null || !FeatureConfig.regionalScenariosEnabled() || !ScenarioRules.enabled(player)) {
            return false;
        }

        for (RegionalScenario scenario : scenarios(player.getServer()).values()) {
            if (scenario.joinedPlayers.contains(player.getUUID()) && near(player, scenario, radius(player.getServer()))) {
                return true;
            }
        }

        return false;
    }

    public static int activeDifficultyLevel(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return -1;
        }

        int best = -1;

        for (RegionalScenario scenario : scenarios(player.getServer()).values()) {
            if (!scenario.joinedPlayers.contains(player.getUUID()) || !near(player, scenario, radius(player.getServer()))) {
                continue;
            }

            int level = switch (scenario.grade) {
                case F -> 0;
                case D -> 2;
                case C -> 3;
                case B -> 4;
                case A -> 5;
                case S -> 6;
                case HISTORICAL -> 7;
                case NARRATIVE -> 8;
                case MYTHICAL -> 9;
            };

            best = Math.max(best, level);
        }

        return best;
    }

    private static void openScenarioCard(ServerPlayer player, RegionalScenario scenario, boolean offer) {
        long now = player.level().getGameTime();
        long remaining = Math.max(0L, scenario.discardAt - now);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();

        entries.add(scenarioInfo("Category", "Regional"));
        entries.add(scenarioInfo("Grade", scenario.grade.display()));
        entries.add(scenarioInfo("Time", formatTicks(remaining)));
        entries.add(scenarioInfo("Area", radius(player.getServer()) + " block radius"));
        entries.add(scenarioInfo("Players", Integer.toString(scenario.joinedPlayers.size())));
        entries.add(scenarioInfo("NPC Incarnations", Integer.toString(scenario.joinedNpcs.size())));

        if (offer) {
            entries.add(new TensuraListMenu.Entry("ACCEPT", "", "regional_accept|" + scenario.id, "minecraft:lime_dye"));
            entries.add(new TensuraListMenu.Entry("DECLINE", "", "regional_decline|" + scenario.id, "minecraft:red_dye"));
        } else if (scenario.joinedPlayers.contains(player.getUUID())) {
            entries.add(new TensuraListMenu.Entry("CANCEL SCENARIO", "Leave this Regional Scenario without reward.", "regional_cancel|" + scenario.id, "minecraft:red_dye"));
            entries.add(new TensuraListMenu.Entry("RETURN", "", "hub|scenario_menu", "minecraft:arrow"));
        } else {
            entries.add(new TensuraListMenu.Entry("RETURN", "", "hub|scenario_menu", "minecraft:arrow"));
        }

        TensuraListMenu.open(
                player,
                TensuraListMenu.Kind.SCENARIO_POPUP,
                scenario.title + " - " + scenario.grade.display(),
                "",
                "regional_scenario|" + scenario.id,
                entries
        );
    }

    private static TensuraListMenu.Entry scenarioInfo(String label, String value) {
        return new TensuraListMenu.Entry(label, value, "noop", "minecraft:paper");
    }

    static String formatTicks(long ticks) {
        long seconds = Math.max(0L, (ticks + 19L) / 20L);

        if (seconds >= 60L) {
            return (seconds / 60L) + "m " + (seconds % 60L) + "s";
        }

        return seconds + "s";
    }

    public static int status(ServerPlayer player) {
        return openScenarioCard(player);
    }

    public static int cancelForPlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return 0;
        }

        RegionalScenario scenario = nearestOffer(player, Math.max(radius(player.getServer()), 512));

        if (scenario == null || !scenario.joinedPlayers.remove(player.getUUID())) {
            return 0;
        }

        scenario.offeredPlayers.remove(player.getUUID());
        player.sendSystemMessage(Component.literal("You left the Regional Scenario. No reward was granted.")
                .withStyle(ChatFormatting.YELLOW));

        if (scenario.joinedPlayers.isEmpty() && scenario.joinedNpcs.isEmpty()) {
            discard(player.getServer(), scenario.id, "The Regional Scenario ended because no participants remained.");
        }

        return 1;
    }

    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        if (!PaidServiceManager.isActive(server)) {
            return;
        }

        if (!FeatureConfig.regionalScenariosEnabled() || !ScenarioRules.enabled(server)) {
            for (UUID id : new ArrayList<>(scenarios(server).keySet())) {
                discard(server, id, "A Regional Scenario ended because scenarios were disabled.");
            }

            return;
        }

        long now = server.overworld().getGameTime();
        Long previous = LAST_TICK.put(server, now);

        // Only process once per game tick per server.
        if (previous != null && previous == now) {
            return;
        }

        Map<UUID, RegionalScenario> map = scenarios(server);

        if (map.isEmpty()) {
            return;
        }

        List<UUID> remove = new ArrayList<>();

        for (RegionalScenario scenario : new ArrayList<>(map.values())) {
            ServerLevel level = server.getLevel(scenario.dimension);

            if (level == null) {
                remove.add(scenario.id);
                continue;
            }

            if (now >= scenario.discardAt || (scenario.declinedByTarget && scenario.joinedPlayers.isEmpty() && now >= scenario.noAcceptDiscardAt)) {
                remove.add(scenario.id);
                continue;
            }

            if (Math.floorMod(now + scenario.id.hashCode(), 10L) == 0L) {
                autoJoinPlayers(server, level, scenario);
                autoJoinNpcs(level, scenario);
            }

            if (now % 20L == 0L) {
                String time = formatTicks(Math.max(0L, scenario.discardAt - now));
                String progress = scenario.joinedPlayers.size() + " players • " + scenario.joinedNpcs.size() + " NPCs";

                for (UUID id : scenario.joinedPlayers) {
                    ServerPlayer player = server.getPlayerList().getPlayer(id);

                    if (player != null) {
                        player.displayClientMessage(
                                Component.literal(scenario.title + " • " + time + " • " + progress)
                                        .withStyle(ChatFormatting.AQUA),
                                true
                        );
                    }
                }
            }
        }

        for (UUID id : remove) {
            discard(server, id, "Regional scenario expired or was declined.");
        }
    }

    private static void autoJoinPlayers(MinecraftServer server, ServerLevel level, RegionalScenario scenario) {
        double radius = radius(server);
        Vec3 center = new Vec3(scenario.center.getX() + 0.5D, scenario.center.getY() + 0.5D, scenario.center.getZ() + 0.5D);
        AABB area = new AABB(center, center).inflate(radius);

        for (ServerPlayer player : level.getEntitiesOfClass(
                ServerPlayer.class,
                area,
                candidate -> !candidate.isCreative()
                        && !candidate.isSpectator()
                        && candidate.isAlive()
                        && !scenario.declinedPlayers.contains(candidate.getUUID())
        )) {
            if (scenario.joinedPlayers.contains(player.getUUID()) || scenario.offeredPlayers.contains(player.getUUID())) {
                continue;
            }

            if (scenario.offeredPlayers.add(player.getUUID())) {
                ScenarioTensuraMenus.queueOpen(player, target -> {
                    RegionalScenario live = find(target.getServer(), scenario.id.toString());
                    if (live != null && live.id.equals(scenario.id)) {
                        openScenarioCard(target, live, true);
                    }
                });
            }
        }
    }

    private static void autoJoinNpcs(ServerLevel level, RegionalScenario scenario) {
        if (!NpcIncarnationData.canJoinScenario(scenario.grade)) {
            return;
        }

        double radius = radius(level.getServer());
        Vec3 center = new Vec3(scenario.center.getX() + 0.5D, scenario.center.getY() + 0.5D, scenario.center.getZ() + 0.5D);
        AABB area = new AABB(center, center).inflate(radius);

        for (NpcIncarnationEntity npc : level.getEntitiesOfClass(NpcIncarnationEntity.class, area, Entity::isAlive)) {
            Optional<UUID> current = npc.scenarioId();

            if (current.isEmpty()) {
                npc.bindToScenario(scenario.grade, NpcIncarnationData.ScenarioScope.REGIONAL, scenario.id);
                if (npc.scenarioId().isPresent()) scenario.joinedNpcs.add(npc.getUUID());
            } else if (current.get().equals(scenario.id)) {
                scenario.joinedNpcs.add(npc.getUUID());
            }
        }
    }

    public static void discard(MinecraftServer server, UUID id, String reason) {
        RegionalScenario scenario = scenarios(server).remove(id);

        if (scenario == null) {
            return;
        }

        ServerLevel level = server.getLevel(scenario.dimension);

        if (level != null) {
            forceLoad(level, scenario, false);
        }

        NpcIncarnationManager.cleanupScenario(server, id, false);

        if (reason != null && !reason.isBlank()) {
            server.getPlayerList().broadcastSystemMessage(Component.literal(reason).withStyle(ChatFormatting.GRAY), false);
        }
    }

    public static boolean isActiveScenario(MinecraftServer server, UUID scenarioId) {
        if (server == null || scenarioId == null) {
            return false;
        }

        Map<UUID, RegionalScenario> live = ACTIVE.get(server);
        return live != null && live.containsKey(scenarioId);
    }

    public static void shutdown(MinecraftServer server) {
        if (server == null) {
            return;
        }

        Map<UUID, RegionalScenario> live = ACTIVE.get(server);

        if (live != null) {
            for (UUID id : new ArrayList<>(live.keySet())) {
                discard(server, id, "");
            }
        }

        ACTIVE.remove(server);
        LAST_TICK.remove(server);
    }

    // Matches by id prefix; an ambiguous prefix yields no result.
    private static RegionalScenario find(MinecraftServer server, String idText) {
        if (server == null || idText == null || idText.isBlank()) {
            return null;
        }

        String normalized = idText.toLowerCase(Locale.ROOT);
        RegionalScenario result = null;

        for (RegionalScenario scenario : scenarios(server).values()) {
            String id = scenario.id.toString().toLowerCase(Locale.ROOT);

            if (!id.startsWith(normalized)) {
                continue;
            }

            if (result != null) {
                return null;
            }

            result = scenario;
        }

        return result;
    }

    private static boolean near(ServerPlayer player, RegionalScenario scenario, double range) {
        return player != null && scenario != null && player.level().dimension().equals(scenario.dimension)
                && distanceSqr(scenario.center, player.blockPosition()) <= range * range;
    }

    private static RegionalScenario nearestOffer(ServerPlayer player, double range) {
        if (player == null || !(player.level() instanceof ServerLevel level)) {
            return null;
        }

        return scenarios(player.getServer()).values().stream()
                .filter(scenario -> scenario.dimension.equals(level.dimension()))
                .filter(scenario -> distanceSqr(scenario.center, player.blockPosition()) <= range * range)
                .min(Comparator.comparingDouble(scenario -> distanceSqr(scenario.center, player.blockPosition())))
                .orElse(null);
    }

    private static double distanceSqr(BlockPos first, BlockPos second) {
        double dx = first.getX() - second.getX();
        double dy = first.getY() - second.getY();
        double dz = first.getZ() - second.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    private static Map<UUID, RegionalScenario> scenarios(MinecraftServer server) {
        return ACTIVE.computeIfAbsent(server, ignored -> new LinkedHashMap<>());
    }

    private static int radius(MinecraftServer server) {
        return Math.max(8, server.getGameRules().getInt(ModGameRules.REGIONAL_SCENARIO_RADIUS));
    }

    private static void forceLoad(ServerLevel level, RegionalScenario scenario, boolean force) {
        try {
            level.setChunkForced(scenario.chunk.x, scenario.chunk.z, force);
            scenario.forceLoaded = force;
        } catch (RuntimeException ignored) {
        }
    }

    private static final class RegionalScenario {
        final UUID id = UUID.randomUUID();
        final WorldScenarioManager.Grade grade;
        final String title;
        final ResourceKey<Level> dimension;
        final BlockPos center;
        final ChunkPos chunk;
        final long createdAt;
        final long discardAt;
        long noAcceptDiscardAt;
        final Set<UUID> joinedPlayers = new LinkedHashSet<>();
        final Set<UUID> offeredPlayers = new LinkedHashSet<>();
        final Set<UUID> declinedPlayers = new LinkedHashSet<>();
        final Set<UUID> joinedNpcs = new LinkedHashSet<>();
        boolean declinedByTarget;
        boolean forceLoaded;

        RegionalScenario(WorldScenarioManager.Grade grade, String title, ServerLevel level, BlockPos center, long now, long discardTicks) {
            this.grade = grade;
            this.title = title == null || title.isBlank() ? "Regional Scenario" : title;
            this.dimension = level.dimension();
            this.center = center.immutable();
            this.chunk = new ChunkPos(center);
            this.createdAt = now;
            this.discardAt = now + Math.max(20L, discardTicks);
            this.noAcceptDiscardAt = now + DEFAULT_NO_ACCEPT_DISCARD_TICKS;
        }
    }
}
