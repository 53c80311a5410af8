/*
 * Runs timed bounty scenarios in which one player must survive for a fixed time while an owner and
 * that owner's hunters are rewarded in Coins for killing them. start() registers a Bounty keyed by
 * the target's UUID in ACTIVE_BOUNTIES and mirrors it into the target's persistent data, so
 * tick(), which runs once per second, can rebuild it after a reload. tick() and onActualDeath()
 * settle each bounty by survival, death, expiry or scenarios being disabled, and every path ends
 * in finish(), which clears the target's data, calms attacking NPCs, discards temporary escorts
 * and drops the map entry. openScenarioCard() and cancelForPlayer() are the player-facing entry
 * points.
 */
package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.incarnation.NpcIncarnationData;
import com.jz.jeremistensura.incarnation.NpcIncarnationEntity;
import com.jz.jeremistensura.nebula.CoinManager;
import com.jz.jeremistensura.scenario.ScenarioRules;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class BountyScenarioManager {

    public static final String TAG_ESCORT = "JeremisNpcDokkaebiEscort";
    public static final String TEMPORARY_ESCORT = "JeremisNpcDokkaebiTemporaryEscort";
    public static final String TAG_TARGET = "JeremisBountyTarget";
    public static final String TAG_PASSIVE = "JeremisBountyPassive";

    private static final String ACTIVE = "JeremisBountyScenarioActive";
    private static final String OWNER = "JeremisBountyScenarioOwner";
    private static final String OWNER_NAME = "JeremisBountyScenarioOwnerName";
    private static final String DEADLINE = "JeremisBountyScenarioDeadline";
    private static final String REWARD = "JeremisBountyScenarioReward";
    /**
     * Length of a bounty in game ticks; at 20 ticks per second, 6000 ticks is the five minutes
     * shown in the start messages.
     */
    private static final long DURATION = 6000L;

    /**
     * In-memory bounties keyed by target UUID, so a player can be the target of at most one bounty
     * at a time; the target's persistent data is the copy that survives restarts.
     */
    private static final Map<UUID, Bounty> ACTIVE_BOUNTIES = new LinkedHashMap<>();

    private BountyScenarioManager() {}

    public static boolean start(
            UUID owner,
            String ownerName,
            ServerPlayer target,
            List<NpcIncarnationEntity> possibleAttackers
    ) {
        // Refuses a null owner or target, a target for whom scenarios are off, and a target who
        // already has a bounty; returns true only when a bounty was created.
        if (owner == null || target == null || !ScenarioRules.enabled(target)) {
            return false;
        }
        if (ACTIVE_BOUNTIES.containsKey(target.getUUID())) {
            return false;
        }

        long now = target.getServer().overworld().getGameTime();
        // The reward is fixed from the target's max EP at start and never recalculated, even if
        // their EP changes during the bounty.
        long reward = rewardFor(EnergyHelper.getMaxEP(target));
        Bounty bounty = new Bounty(owner, safeName(ownerName), target.getUUID(), now + DURATION, reward);
        ACTIVE_BOUNTIES.put(target.getUUID(), bounty);
        save(target, bounty);

        for (NpcIncarnationEntity npc : possibleAttackers == null ? List.<NpcIncarnationEntity>of() : possibleAttackers) {
            if (npc == null || !npc.isAlive()) continue;
            // BETRAYER NPCs always attack; any other live NPC attacks with 70% probability and is
            // otherwise marked passive, with its current target cleared.
            boolean attacks = npc.personality() == NpcIncarnationData.Personality.BETRAYER
                    || npc.getRandom().nextDouble() < 0.70D;
            CompoundTag data = npc.getPersistentData();
            // Every live candidate is tagged as the owner's escort, whether or not it attacks, so
            // finish() can find it later.
            data.putUUID(TAG_ESCORT, owner);
            if (attacks) {
                data.putUUID(TAG_TARGET, target.getUUID());
                data.remove(TAG_PASSIVE);
                npc.setTarget(target);
            } else {
                data.remove(TAG_TARGET);
                data.putBoolean(TAG_PASSIVE, true);
                npc.setTarget(null);
            }
        }

        announce(target.getServer(), bounty, "A Bounty Scenario has begun! Reward: " + reward
                + " Coins • Time limit: 5:00.");
        target.sendSystemMessage(Component.literal("[Bounty Scenario] Objective: SURVIVE for 5:00. You are the target.")
                .withStyle(ChatFormatting.RED));
        return true;
    }

    /**
     * Expects to be called every server tick; all work is done once per second, on game times
     * divisible by 20.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        long now = server.overworld().getGameTime();
        if ((now % 20L) != 0L) return;

        // Rebuilds bounties for online players whose persistent flag is set but who are missing
        // from the map, e.g. after a restart; load() also clears flags whose deadline already
        // passed.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getPersistentData().getBoolean(ACTIVE) && !ACTIVE_BOUNTIES.containsKey(player.getUUID())) {
                Bounty loaded = load(player);
                if (loaded != null) ACTIVE_BOUNTIES.put(player.getUUID(), loaded);
            }
        }

        if (!ScenarioRules.enabled(server)) {
            // Iterates over a copy because finish() removes entries from ACTIVE_BOUNTIES.
            for (Bounty bounty : new ArrayList<>(ACTIVE_BOUNTIES.values())) {
                finish(server, bounty, "The Bounty Scenario was cancelled because scenarios were disabled.");
            }
            return;
        }

        for (Bounty bounty : new ArrayList<>(ACTIVE_BOUNTIES.values())) {
            ServerPlayer target = server.getPlayerList().getPlayer(bounty.target());
            // An offline target keeps the bounty until the deadline passes; logging out does not
            // end it early.
            if (target == null) {
                if (bounty.deadline() <= now) finish(server, bounty, "The Bounty Scenario expired while its target was away.");
                continue;
            }
            // A dead target is settled through the same path as a reported death, crediting
            // whoever the game last recorded as killer.
            if (!target.isAlive()) {
                onActualDeath(target, target.getKillCredit());
                continue;
            }

            long remaining = Math.max(0L, bounty.deadline() - now);
            if (remaining <= 0L) {
                // Surviving pays half the reward, at least 1: a 15,000 reward pays 7,500, and a
                // reward of 1 still pays 1.
                long survival = Math.max(1L, bounty.reward() / 2L);
                CoinManager.add(target, survival);
                target.sendSystemMessage(Component.literal("You survived the Bounty Scenario and earned " + survival + " Coins.")
                        .withStyle(ChatFormatting.GOLD));
                finish(server, bounty, target.getGameProfile().getName() + " survived the bounty.");
                continue;
            }

            if ((now % 20L) == 0L) {
                // The action-bar countdown goes to the target in red and to each online hunter
                // other than the target in gold.
                String time = format(remaining);
                target.displayClientMessage(Component.literal("Bounty Scenario • Survive • " + time)
                        .withStyle(ChatFormatting.RED), true);
                for (ServerPlayer hunter : server.getPlayerList().getPlayers()) {
                    if (hunter != target && isHunter(hunter, bounty.owner())) {
                        hunter.displayClientMessage(Component.literal("Bounty Scenario • Kill "
                                + target.getGameProfile().getName() + " • " + time)
                                .withStyle(ChatFormatting.GOLD), true);
                    }
                }
            }
        }
    }

    /**
     * Falls back to the target's persistent data when the map has no entry, so a death right after
     * a reload still settles the bounty.
     */
    public static void onActualDeath(ServerPlayer target, Entity directKiller) {
        if (target == null || target.getServer() == null) return;
        Bounty bounty = ACTIVE_BOUNTIES.get(target.getUUID());
        if (bounty == null) bounty = load(target);
        if (bounty == null) return;

        if (!ScenarioRules.enabled(target)) {
            finish(target.getServer(), bounty, "The Bounty Scenario was cancelled because scenarios were disabled.");
            return;
        }

        // A player passed as the direct killer takes precedence; anything else (a mob, a
        // projectile owner, null) falls back to the game's kill credit.
        Entity credit = directKiller instanceof ServerPlayer ? directKiller : target.getKillCredit();
        // Only a hunter of this bounty's owner other than the target gets the full reward; the
        // bounty ends either way.
        if (credit instanceof ServerPlayer killer && killer != target && isHunter(killer, bounty.owner())) {
            CoinManager.add(killer, bounty.reward());
            killer.sendSystemMessage(Component.literal("Bounty claimed: " + bounty.reward() + " Coins.")
                    .withStyle(ChatFormatting.GOLD));
        }
        finish(target.getServer(), bounty, target.getGameProfile().getName() + " was eliminated.");
    }

    /**
     * Maps max EP to a reward tier using exclusive upper bounds, e.g. 120,000 EP gives 15,000 and
     * exactly 500,000 EP gives 40,000.
     */
    public static long rewardFor(double ep) {
        if (ep < 50_000D) return 5_000L;
        if (ep < 100_000D) return 10_000L;
        if (ep < 250_000D) return 15_000L;
        if (ep < 500_000D) return 20_000L;
        if (ep < 5_000_000D) return 40_000L;
        return 100_000L;
    }

    public static boolean isActive(ServerPlayer target) {
        // True from either source, so it also reports bounties that tick() has not yet reloaded
        // into the map.
        return target != null && (ACTIVE_BOUNTIES.containsKey(target.getUUID())
                || target.getPersistentData().getBoolean(ACTIVE));
    }

    /**
     * A player takes part as a target or as a hunter of any active bounty's owner, but only while
     * scenarios are enabled for them.
     */
    public static boolean isParticipant(ServerPlayer player) {
        if (player == null || !ScenarioRules.enabled(player)) return false;
        if (isActive(player)) return true;
        for (Bounty bounty : ACTIVE_BOUNTIES.values()) {
            if (isHunter(player, bounty.owner())) return true;
        }
        return false;
    }

    public static int openScenarioCard(ServerPlayer player) {
        if (player == null || player.getServer() == null) return 0;

        Bounty bounty = ACTIVE_BOUNTIES.get(player.getUUID());
        // The player's own bounty as target comes first, reloading it from persistent data if
        // needed; only without one is the first matching bounty where they are a hunter used.
        if (bounty == null && player.getPersistentData().getBoolean(ACTIVE)) {
            bounty = load(player);
            if (bounty != null) {
                ACTIVE_BOUNTIES.put(player.getUUID(), bounty);
            }
        }

        if (bounty == null) {
            for (Bounty candidate : ACTIVE_BOUNTIES.values()) {
                if (isHunter(player, candidate.owner())) {
                    bounty = candidate;
                    break;
                }
            }
        }

        if (bounty == null) return 0;

        boolean target = player.getUUID().equals(bounty.target());
        ServerPlayer marked = player.getServer().getPlayerList().getPlayer(bounty.target());
        // An offline target is shown by UUID because their name is only taken from an online
        // player.
        String targetName = marked == null ? bounty.target().toString() : marked.getGameProfile().getName();
        long remaining = Math.max(0L, bounty.deadline() - player.getServer().overworld().getGameTime());
        // A target sees the survival payout (half, at least 1) and a hunter the full kill reward,
        // matching what each would actually receive.
        long visibleReward = target ? Math.max(1L, bounty.reward() / 2L) : bounty.reward();

        List<TensuraListMenu.Entry> entries = new ArrayList<>(List.of(
                info("Category", "Dokkaebi Channel Bounty"),
                info("Role", target ? "Target" : "Hunter"),
                info("Requirement", target ? "Survive" : "Eliminate " + targetName),
                info("Time", format(remaining)),
                info("Reward", visibleReward + " Coins"),
                info("Failure", "None"),
                new TensuraListMenu.Entry("RETURN", "Back to active scenarios.",
                        "hub|scenario_menu", "minecraft:arrow")
        ));

        if (target) {
            // Inserted at size minus one so the cancel button sits just above RETURN, which stays
            // last.
            entries.add(entries.size() - 1, new TensuraListMenu.Entry(
                    "CANCEL SCENARIO", "Cancel the bounty without reward.",
                    "bounty_cancel", "minecraft:red_dye"));
        }

        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP,
                "BOUNTY SCENARIO", "", "bounty_scenario", entries);
        return 1;
    }

    /**
     * Looks up only bounties where the caller is the target, so hunters cannot cancel; returns 1
     * on success and 0 when there is nothing to cancel.
     */
    public static int cancelForPlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) return 0;
        Bounty bounty = ACTIVE_BOUNTIES.get(player.getUUID());
        if (bounty == null) bounty = load(player);
        if (bounty == null) return 0;
        finish(player.getServer(), bounty, "The Bounty Scenario was cancelled by its target.");
        player.sendSystemMessage(Component.literal("The Bounty Scenario was cancelled. No reward was granted.")
                .withStyle(ChatFormatting.YELLOW));
        return 1;
    }

    private static TensuraListMenu.Entry info(String label, String detail) {
        return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper");
    }

    /**
     * A hunter is the owner themself or a player whose star-stream channel owner equals the bounty
     * owner; owner must be non-null, which start() enforces.
     */
    private static boolean isHunter(ServerPlayer player, UUID owner) {
        return player != null && (player.getUUID().equals(owner)
                || owner.equals(StarStreamManager.channelOwner(player)));
    }

    private static void announce(MinecraftServer server, Bounty bounty, String text) {
        Component line = Component.literal("[Bounty Scenario] " + text).withStyle(ChatFormatting.DARK_RED);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getUUID().equals(bounty.target()) || isHunter(player, bounty.owner())) {
                player.sendSystemMessage(line);
            }
        }
    }

    /**
     * Announces first, while target and hunters can still be matched, then clears the target's
     * saved data only if they are online; an offline target's stale data is cleared later by
     * load() once the deadline has passed.
     */
    private static void finish(MinecraftServer server, Bounty bounty, String result) {
        announce(server, bounty, result);

        ServerPlayer target = server.getPlayerList().getPlayer(bounty.target());
        if (target != null) clear(target);

        // Resolved before any escorts are removed.
        NpcDokkaebiEntity host = NpcDokkaebiManager.find(server, bounty.owner());
        StarStreamWorldData worldData = StarStreamWorldData.get(server);
        // When the owner is an NPC dokkaebi, loaded or dormant, all its escorts are withdrawn, not
        // just those marked temporary.
        boolean npcDokkaebiOwner = host != null || worldData.dormantDokkaebi(bounty.owner()) != null;

        List<NpcIncarnationEntity> temporaryEscorts = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof NpcIncarnationEntity npc)) continue;
                CompoundTag data = npc.getPersistentData();
                // Any NPC still aimed at this target loses its target and passive tags, including
                // NPCs that were not escorts.
                if (data.hasUUID(TAG_TARGET) && data.getUUID(TAG_TARGET).equals(bounty.target())) {
                    data.remove(TAG_TARGET);
                    data.remove(TAG_PASSIVE);
                    npc.setTarget(null);
                }
                if (data.hasUUID(TAG_ESCORT)
                        && data.getUUID(TAG_ESCORT).equals(bounty.owner())
                        && (data.getBoolean(TEMPORARY_ESCORT) || npcDokkaebiOwner)) {
                    // Escorts are only collected here and discarded afterwards, so no entity is
                    // removed while the level's entity collection is being iterated.
                    temporaryEscorts.add(npc);
                }
            }
        }

        // Withdraw the owner's temporary escorts from the host and the world data, then discard them.
        for (NpcIncarnationEntity npc : temporaryEscorts) {
            UUID escortId = npc.getUUID();
            if (host != null) {
                host.removeEscort(escortId);
            }
            worldData.forgetDokkaebiEscort(bounty.owner(), escortId);
            npc.getPersistentData().remove(TEMPORARY_ESCORT);
            npc.discard();
        }

        // Removed from the map last, so callers looping over a copy of the map stay consistent and
        // a repeat finish on the same bounty just sends the result again and finds nothing left to
        // clean.
        ACTIVE_BOUNTIES.remove(bounty.target());
    }

    private static void save(ServerPlayer target, Bounty bounty) {
        CompoundTag data = target.getPersistentData();
        data.putBoolean(ACTIVE, true);
        data.putUUID(OWNER, bounty.owner());
        data.putString(OWNER_NAME, bounty.ownerName());
        data.putLong(DEADLINE, bounty.deadline());
        data.putLong(REWARD, bounty.reward());
    }

    private static Bounty load(ServerPlayer target) {
        CompoundTag data = target.getPersistentData();
        // Returns null without a saved owner; an expired saved bounty is also wiped and null
        // returned, and a stored reward below 1 is raised to 1.
        if (!data.getBoolean(ACTIVE) || !data.hasUUID(OWNER)) return null;
        if (data.getLong(DEADLINE) <= target.getServer().overworld().getGameTime()) {
            clear(target);
            return null;
        }
        return new Bounty(data.getUUID(OWNER), data.getString(OWNER_NAME), target.getUUID(),
                data.getLong(DEADLINE), Math.max(1L, data.getLong(REWARD)));
    }

    private static void clear(ServerPlayer target) {
        CompoundTag data = target.getPersistentData();
        data.remove(ACTIVE);
        data.remove(OWNER);
        data.remove(OWNER_NAME);
        data.remove(DEADLINE);
        data.remove(REWARD);
    }

    private static String safeName(String value) {
        return value == null || value.isBlank() ? "Dokkaebi" : value;
    }

    private static String format(long ticks) {
        // Rounds partial seconds up: 6000 ticks give 300 seconds, shown as 5:00, and 21 ticks give
        // 2 seconds, shown as 0:02.
        long seconds = Math.max(0L, (ticks + 19L) / 20L);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Immutable snapshot of one bounty; deadline is an absolute overworld game time and target is
     * also the map key.
     */
    private record Bounty(UUID owner, String ownerName, UUID target, long deadline, long reward) {}
}
