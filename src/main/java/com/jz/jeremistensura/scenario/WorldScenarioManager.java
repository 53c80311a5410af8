/*
 * Keeps one server-wide World Scenario in a SavedData State stored in overworld data storage. Once
 * per second, onServerTick either waits out the idle interval and then calls start with a random
 * grade and challenge, or handles the running scenario. A running scenario is closed when nobody
 * accepted during the offer, resolved when time is up or the boss died, and otherwise each
 * participant is shown their progress. Players join through accept and leave through
 * cancelForPlayer or death; decline only hides the offer buttons. progress holds each
 * participant's HUNT kill count, updated in onDeath. resolve and close both finish with
 * State.reset, which clears the run and restarts the idle timer.
 */
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.config.WorldScenarioRewardConfig;
import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.incarnation.NpcIncarnationData;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.incarnation.NpcIncarnationManager;
import com.jz.jeremistensura.nebula.CoinManager;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.starstream.PaidServiceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The periodic World Scenario: every worldScenarioIntervalMinutes it is offered to every online player for one minute;
 * those who accept have five minutes to meet its challenge. With gamerule worldScenarioDimension on, only players in
 * the Overworld take part.
 */
@EventBusSubscriber(modid = "jeremis_tensura")
public final class WorldScenarioManager {
    /**
     * BOSS_TAG is written into the boss entity's persistent data with the run id as its value,
     * which ties the boss to one run.
     */
    private static final String BOSS_TAG = "JeremisWorldScenarioBoss";
    private static final String FILE = "jeremis_tensura_world_scenario";
    private static final SavedData.Factory<State> FACTORY = new SavedData.Factory<>(State::new, State::load);
    /**
     * OFFER_TICKS is one minute and RUN_TICKS five minutes at 20 ticks per second. Both count from
     * start, so the offer minute is part of the five.
     */
    private static final long OFFER_TICKS = 1200L, RUN_TICKS = 6000L;

    private WorldScenarioManager() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.overworld().getGameTime();
        if (now % 20L != 0L) return;
        State state = state(server);
        // A running scenario is shut down as soon as scenarios are disabled or PaidServiceManager
        // reports inactive, and no new one starts until both hold again.
        if (!ScenarioRules.enabled(server) || !PaidServiceManager.isActive(server)) {
            if (state.running()) close(server, state, "The World Scenario ended because scenarios were disabled.");
            return;
        }
        // The interval is 1200 ticks per minute times the gamerule; a value of 0 or less stops
        // automatic starts.
        long interval = 1200L * server.getGameRules().getInt(ModGameRules.WORLD_SCENARIO_INTERVAL_MINUTES);
        if (!state.running()) {
            if (interval <= 0L) return;
            // An idleSince of 0 means no idle period has been recorded, as on a fresh save, so the
            // timer starts now instead of firing at once.
            if (state.idleSince == 0L) {
                state.idleSince = now;
                state.setDirty();
            } else if (now >= state.idleSince + interval && server.getPlayerList().getPlayers().stream().anyMatch(WorldScenarioManager::eligible)) {
                // nextInt(S.ordinal() + 1) draws only from F through S, so the grades after S are
                // never chosen here.
                start(server, Grade.values()[server.overworld().getRandom().nextInt(Grade.S.ordinal() + 1)],
                        Challenge.values()[server.overworld().getRandom().nextInt(Challenge.values().length)]);
            }
            return;
        }
        // This also closes the run once the offer is over and every participant has died or
        // cancelled.
        if (now >= state.offerEndsAt && state.progress.isEmpty()) {
            close(server, state, "The World Scenario closed: nobody accepted it.");
        } else if (now >= state.endsAt || state.bossDefeated) {
            resolve(server, state);
        } else {
            for (UUID id : state.progress.keySet()) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player != null) player.displayClientMessage(Component.literal("WORLD SCENARIO • " + state.title + " • "
                        + RegionalScenarioManager.formatTicks(state.endsAt - now) + " • " + progressText(state, id)).withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    /**
     * Overwrites the run fields and relies on reset having already emptied progress, declined and
     * bossDefeated.
     */
    static void start(MinecraftServer server, Grade grade, Challenge challenge) {
        State state = state(server);
        long now = server.overworld().getGameTime();
        state.runId = UUID.randomUUID();
        state.grade = grade;
        state.challenge = challenge;
        state.title = challenge.describe(grade);
        state.offerEndsAt = now + OFFER_TICKS;
        state.endsAt = now + RUN_TICKS;
        state.setDirty();
        server.getPlayerList().broadcastSystemMessage(Component.literal("[World Scenario] " + grade.display() + " — " + state.title
                + ". Open the Scenario Center within 1 minute to accept.").withStyle(ChatFormatting.GOLD), false);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only eligible players get the card, and the callback shows it only if the offer is
            // still open when the menu actually opens.
            if (eligible(player)) ScenarioTensuraMenus.queueOpen(player, target -> {
                if (isOffering(target.getServer())) openScenarioCard(target);
            });
        }
    }

    private static void resolve(MinecraftServer server, State state) {
        long reward = WorldScenarioRewardConfig.coins(state.grade);
        for (Map.Entry<UUID, Integer> entry : state.progress.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) continue;
            // HUNT compares each player's own kill count with the grade target, and BOSS clears
            // every remaining participant once the shared boss has died. SURVIVE clears anyone
            // still in progress, because onDeath removes players who died. Offline participants
            // are skipped.
            boolean cleared = switch (state.challenge) {
                case HUNT -> entry.getValue() >= state.challenge.amount(state.grade);
                case BOSS -> state.bossDefeated;
                case SURVIVE -> true;
            };
            if (cleared) CoinManager.add(player, reward);
            ScenarioTensuraMenus.queueResult(player, cleared, "World Scenario — " + state.title, state.grade.display(),
                    state.title, progressText(state, entry.getKey()), cleared ? reward + " Coins" : "None", "No reward");
        }
        // The boss outcome is passed to cleanupScenario before reset clears runId.
        NpcIncarnationManager.cleanupScenario(server, state.runId, state.bossDefeated);
        state.reset(server);
    }

    private static void close(MinecraftServer server, State state, String reason) {
        server.getPlayerList().broadcastSystemMessage(Component.literal(reason).withStyle(ChatFormatting.GRAY), false);
        NpcIncarnationManager.cleanupScenario(server, state.runId, false);
        state.reset(server);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.getServer() == null) return;
        State state = state(victim.getServer());
        if (!state.running()) return;
        // A participant who dies is dropped from progress and so loses any reward; other players
        // pass through.
        if (victim instanceof ServerPlayer player && state.progress.remove(player.getUUID()) != null) {
            player.sendSystemMessage(Component.literal("You fell in the World Scenario. No reward will be granted.").withStyle(ChatFormatting.RED));
        }
        // The boss is recognised only when its tag matches this run, so a tagged boss from an
        // earlier run does not count.
        if (victim.getPersistentData().hasUUID(BOSS_TAG) && victim.getPersistentData().getUUID(BOSS_TAG).equals(state.runId)) {
            state.bossDefeated = true;
        }
        Entity killer = event.getSource().getEntity();
        // In HUNT, each Monster killed by a participating player adds one. The killer is the
        // entity the damage source credits, such as the shooter of a projectile. Example: grade C
        // needs 5 × 3 = 15 kills.
        if (state.challenge == Challenge.HUNT && victim instanceof Monster && killer instanceof ServerPlayer player
                && state.progress.containsKey(player.getUUID())) {
            state.progress.merge(player.getUUID(), 1, Integer::sum);
        }
        state.setDirty();
    }

    public static boolean isOffering(MinecraftServer server) {
        State state = state(server);
        return state.running() && server.overworld().getGameTime() < state.offerEndsAt;
    }

    public static boolean isActiveParticipant(ServerPlayer player) {
        State state = state(player.getServer());
        return state.running() && state.progress.containsKey(player.getUUID());
    }

    public static int accept(ServerPlayer player) {
        State state = state(player.getServer());
        // Accepting needs an open offer and no earlier acceptance. A player who declined may still
        // accept, which removes them from declined.
        if (!isOffering(player.getServer()) || state.progress.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.literal("No World Scenario is open for you to accept.").withStyle(ChatFormatting.RED));
            return 0;
        }
        if (!eligible(player)) {
            player.sendSystemMessage(Component.literal("This World Scenario takes place in the Overworld.").withStyle(ChatFormatting.RED));
            return 0;
        }
        state.declined.remove(player.getUUID());
        state.progress.put(player.getUUID(), 0);
        // The boss is spawned next to the first player who accepts, and only once per run. If the
        // spawn fails, bossId stays null and the next player who accepts retries it.
        if (state.challenge == Challenge.BOSS && state.bossId == null) {
            NpcIncarnationEntity boss = NpcIncarnationManager.spawn(player.serverLevel(), NpcIncarnationManager.groundNear(player.serverLevel(),
                    player.blockPosition(), 12), state.grade, NpcIncarnationData.ScenarioScope.WORLD, state.runId);
            if (boss != null) {
                // Tagging the boss with the run id lets onDeath and isScenarioBoss recognise it.
                boss.getPersistentData().putUUID(BOSS_TAG, state.runId);
                boss.setTarget(player);
                state.bossId = boss.getUUID();
            }
        }
        state.setDirty();
        player.sendSystemMessage(Component.literal("You accepted the World Scenario: " + state.title + ".").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    public static int decline(ServerPlayer player) {
        State state = state(player.getServer());
        // Declining is possible only during the offer and only for players who have not accepted;
        // it hides the accept buttons on the card.
        if (!isOffering(player.getServer()) || state.progress.containsKey(player.getUUID())) return 0;
        state.declined.add(player.getUUID());
        state.setDirty();
        player.sendSystemMessage(Component.literal("You declined the World Scenario.").withStyle(ChatFormatting.GRAY));
        return 1;
    }

    public static int cancelForPlayer(ServerPlayer player) {
        State state = state(player.getServer());
        // Leaving removes the player's progress entry, so resolve never sees them.
        if (!state.running() || state.progress.remove(player.getUUID()) == null) return 0;
        state.setDirty();
        player.sendSystemMessage(Component.literal("You left the World Scenario. No reward was granted.").withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    public static int openScenarioCard(ServerPlayer player) {
        State state = state(player.getServer());
        if (!state.running()) {
            player.sendSystemMessage(Component.literal("No World Scenario is running.").withStyle(ChatFormatting.RED));
            return 0;
        }
        boolean joined = state.progress.containsKey(player.getUUID());
        List<TensuraListMenu.Entry> entries = new ArrayList<>(List.of(
                info("Category", "World"), info("Grade", state.grade.display()), info("Requirement", state.title),
                info("Time", RegionalScenarioManager.formatTicks(state.endsAt - player.getServer().overworld().getGameTime())),
                info("Reward", WorldScenarioRewardConfig.coins(state.grade) + " Coins"), info("Failure", "No reward"),
                info("Progress", joined ? progressText(state, player.getUUID()) : state.progress.size() + " participant(s)")));
        // Accept and decline appear only while the offer lasts, and only to players who have
        // neither joined nor declined. Everyone else sees Return, plus Cancel if they joined.
        if (!joined && isOffering(player.getServer()) && !state.declined.contains(player.getUUID())) {
            entries.add(new TensuraListMenu.Entry("ACCEPT", "", "world_accept", "minecraft:lime_dye"));
            entries.add(new TensuraListMenu.Entry("DECLINE", "", "world_decline", "minecraft:red_dye"));
        } else {
            if (joined) entries.add(new TensuraListMenu.Entry("CANCEL SCENARIO", "Leave this World Scenario without reward.", "world_cancel", "minecraft:red_dye"));
            entries.add(new TensuraListMenu.Entry("RETURN", "", "hub|scenario_menu", "minecraft:arrow"));
        }
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP, "WORLD SCENARIO — " + state.title, "", "world_scenario", entries);
        return 1;
    }

    /** A title for a challenge of the grade; selection names a challenge (hunt, boss, survive) or picks one at random. */
    public static String describeChallenge(MinecraftServer server, String grade, String selection) {
        Challenge challenge = Challenge.parse(selection)
                .orElseGet(() -> Challenge.values()[server.overworld().getRandom().nextInt(Challenge.values().length)]);
        // An unknown grade falls back to F, which makes a hunt target of 5.
        return challenge.describe(Grade.parse(grade).orElse(Grade.F));
    }

    public static boolean isScenarioBoss(LivingEntity entity) {
        // Any entity carrying the tag counts, whichever run it came from.
        return entity != null && entity.getPersistentData().hasUUID(BOSS_TAG);
    }

    private static boolean eligible(ServerPlayer player) {
        // With the dimension gamerule off, any dimension qualifies.
        return player.isAlive() && !player.isSpectator() && (!player.getServer().getGameRules().getBoolean(ModGameRules.WORLD_SCENARIO_DIMENSION)
                || player.level().dimension().equals(Level.OVERWORLD));
    }

    private static String progressText(State state, UUID id) {
        return switch (state.challenge) {
            // Only HUNT text differs per player; the BOSS and SURVIVE texts are the same for
            // everyone.
            case HUNT -> state.progress.getOrDefault(id, 0) + "/" + state.challenge.amount(state.grade) + " monsters";
            case BOSS -> state.bossDefeated ? "Boss defeated" : "Boss alive";
            case SURVIVE -> "Alive";
        };
    }

    private static TensuraListMenu.Entry info(String label, String value) {
        return new TensuraListMenu.Entry(label, value, "noop", "minecraft:paper");
    }

    private static State state(MinecraftServer server) {
        // Creates the State through FACTORY when no saved copy exists, otherwise returns the
        // stored one.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    /**
     * Grades are saved and parsed by name, but the ordinal drives Challenge.amount and the random
     * range in onServerTick, so the order of constants matters.
     */
    public enum Grade {
        F("F-grade"),
        D("D-grade"),
        C("C-grade"),
        B("B-grade"),
        A("A-grade"),
        S("S-grade"),
        HISTORICAL("Historical-grade"),
        NARRATIVE("Narrative-grade"),
        MYTHICAL("Mythical-grade");

        private final String display;

        Grade(String display) {
            this.display = display;
        }

        public String display() {
            return this.display;
        }

        public static Optional<Grade> parse(String raw) {
            if (raw == null) return Optional.empty();
            // Parsing trims and upper-cases the input, so " c " gives C.
            String name = raw.trim().toUpperCase(Locale.ROOT);
            for (Grade grade : values()) if (grade.name().equals(name)) return Optional.of(grade);
            return Optional.empty();
        }
    }

    enum Challenge {
        HUNT, BOSS, SURVIVE;

        int amount(Grade grade) {
            // The hunt target is 5 per grade step: F needs 5 and S needs 30.
            return 5 * (grade.ordinal() + 1);
        }

        String describe(Grade grade) {
            return switch (this) {
                case HUNT -> "Hunt " + amount(grade) + " hostile monsters";
                case BOSS -> "Defeat the scenario boss";
                case SURVIVE -> "Survive until the time runs out";
            };
        }

        static Optional<Challenge> parse(String raw) {
            // Null is compared as an empty string, which matches no constant.
            for (Challenge challenge : values()) if (challenge.name().equalsIgnoreCase(raw == null ? "" : raw.trim())) return Optional.of(challenge);
            return Optional.empty();
        }
    }

    /**
     * The persisted World Scenario; a non-null runId is what marks a scenario as running.
     */
    private static final class State extends SavedData {
        private UUID runId, bossId;
        private Grade grade = Grade.F;
        private Challenge challenge = Challenge.HUNT;
        private String title = "";
        private long offerEndsAt, endsAt, idleSince;
        private boolean bossDefeated;
        /**
         * Insertion order keeps participants in acceptance order for results and saving.
         */
        private final Map<UUID, Integer> progress = new LinkedHashMap<>();
        private final Set<UUID> declined = new LinkedHashSet<>();

        boolean running() {
            return runId != null;
        }

        /**
         * Called at the end of every run. Restarting idleSince here makes the next automatic start
         * wait a full interval from now.
         */
        void reset(MinecraftServer server) {
            runId = null;
            bossId = null;
            bossDefeated = false;
            progress.clear();
            declined.clear();
            idleSince = server.overworld().getGameTime();
            setDirty();
        }

        private static State load(CompoundTag tag, HolderLookup.Provider registries) {
            State state = new State();
            state.idleSince = tag.getLong("IdleSince");
            // Run fields are read only when a run was saved, mirroring save. An unknown grade or
            // challenge falls back to F or HUNT.
            if (!tag.hasUUID("Run")) return state;
            state.runId = tag.getUUID("Run");
            if (tag.hasUUID("Boss")) state.bossId = tag.getUUID("Boss");
            state.grade = Grade.parse(tag.getString("Grade")).orElse(Grade.F);
            state.challenge = Challenge.parse(tag.getString("Challenge")).orElse(Challenge.HUNT);
            state.title = tag.getString("Title");
            state.offerEndsAt = tag.getLong("OfferEndsAt");
            state.endsAt = tag.getLong("EndsAt");
            state.bossDefeated = tag.getBoolean("BossDefeated");
            for (Tag entry : tag.getList("Participants", Tag.TAG_COMPOUND)) {
                CompoundTag participant = (CompoundTag) entry;
                state.progress.put(participant.getUUID("Id"), participant.getInt("Progress"));
            }
            SubwayScenarioData.readIds(tag, "Declined", state.declined);
            return state;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("IdleSince", idleSince);
            // While idle, only IdleSince is written.
            if (runId == null) return tag;
            tag.putUUID("Run", runId);
            if (bossId != null) tag.putUUID("Boss", bossId);
            tag.putString("Grade", grade.name());
            tag.putString("Challenge", challenge.name());
            tag.putString("Title", title);
            tag.putLong("OfferEndsAt", offerEndsAt);
            tag.putLong("EndsAt", endsAt);
            tag.putBoolean("BossDefeated", bossDefeated);
            ListTag participants = new ListTag();
            progress.forEach((id, count) -> {
                CompoundTag participant = new CompoundTag();
                participant.putUUID("Id", id);
                participant.putInt("Progress", count);
                participants.add(participant);
            });
            tag.put("Participants", participants);
            SubwayScenarioData.writeIds(tag, "Declined", declined);
            return tag;
        }
    }
}
