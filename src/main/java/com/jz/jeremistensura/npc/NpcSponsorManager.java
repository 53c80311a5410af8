/*
 * Runs NPC sponsorship for each player. offers courts an unsponsored player with three random
 * constellations, acceptOffer contracts one, and from then on tick settles the finished scenario
 * and issues a new kill scenario whenever the stored Next game time has passed. Per-player keys
 * (Sponsor, Offers, Next, Scenario, Favor, the completion counters and the request timestamps)
 * live in the compound returned by state. The scenario and request cooldowns are shared by every
 * player through the Settings saved data. ScenarioManager owns the scenarios themselves; this
 * class keeps only the scenario UUID and reads its status back through current.
 */
package com.jz.jeremistensura.npc;

import com.jz.jeremistensura.config.ConstellationItemWhitelist;
import com.jz.jeremistensura.constellation.ConstellationData;
import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;
import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.scenario.ProofOfValueManager;
import com.jz.jeremistensura.scenario.Scenario;
import com.jz.jeremistensura.scenario.ScenarioManager;
import com.jz.jeremistensura.scenario.ScenarioRules;
import com.jz.jeremistensura.skill.ConstellationStigmaSkill;
import com.jz.jeremistensura.skill.NewSkillSupport;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * NPC Constellations court players without a sponsor, and a contracted Sponsor issues its Incarnation scenarios
 * (through ScenarioManager) and grants favors. Per-player state lives under PlayerPersisted.JeremisNpcSponsor;
 * the two cooldowns are server-wide saved data.
 */
public final class NpcSponsorManager {
    /**
     * Name of the per-player compound; reset removes the compound under this key from
     * PlayerPersisted, so state and reset must use the same key.
     */
    private static final String KEY = "JeremisNpcSponsor";
    /**
     * Saved-data file name under which Settings is stored in the overworld data storage.
     */
    private static final String FILE = "jeremis_tensura_npc_sponsor";
    private static final SavedData.Factory<Settings> FACTORY = new SavedData.Factory<>(Settings::new, Settings::load);
    /**
     * Defaults in seconds; every use multiplies by 20 to get game ticks, so 600 s becomes 12000
     * ticks and 180 s becomes 3600 ticks.
     */
    private static final int SCENARIO_SECONDS = 600;
    private static final int REQUEST_SECONDS = 180;
    /**
     * setFavor clamps to the range -1000 to 1000; for example 990 plus 40 stores 1000, and the
     * surplus is lost.
     */
    private static final int FAVOR_LIMIT = 1000;
    /**
     * Distinct constellations drawn per courting round; it must not exceed the 14 constants,
     * because each draw removes one from the pool.
     */
    private static final int OFFERS = 3;

    /**
     * Per-tier scenario parameters: kills required, the coin reward, and the favor gained on
     * completion. Half of that favor, rounded toward zero, is lost on any other end. issue derives
     * the time limit from kills.
     */
    private enum Tier {
        NORMAL(Scenario.Difficulty.C, 5, 100, 5),
        HISTORICAL(Scenario.Difficulty.HISTORICAL, 10, 300, 10),
        NARRATIVE(Scenario.Difficulty.NARRATIVE, 20, 800, 20),
        MYTHICAL(Scenario.Difficulty.MYTH, 40, 2000, 40);

        final Scenario.Difficulty difficulty;
        final int kills;
        final int coins;
        final int favor;

        Tier(Scenario.Difficulty difficulty, int kills, int coins, int favor) {
            this.difficulty = difficulty;
            this.kills = kills;
            this.coins = coins;
            this.favor = favor;
        }

        /**
         * Returns null rather than NORMAL, so callers can report an unknown difficulty.
         */
        static Tier parse(String value) {
            return Arrays.stream(values()).filter(tier -> tier.name().equalsIgnoreCase(value)).findFirst().orElse(null);
        }

        /**
         * Maps a stored scenario difficulty back to a tier for favor accounting; a difficulty
         * missing from this enum counts as NORMAL.
         */
        static Tier of(Scenario.Difficulty difficulty) {
            return Arrays.stream(values()).filter(tier -> tier.difficulty == difficulty).findFirst().orElse(NORMAL);
        }
    }

    /**
     * Request kinds and their favor cost; zero-cost kinds skip the balance check and never deduct.
     * STATUS must stay first, because the price list skips the first constant.
     */
    private enum Favor {
        STATUS(0), MESSAGE(0), GIFT(20), INTERVENTION(40), STIGMA(100), SECONDARY(250);

        final int cost;

        Favor(int cost) {
            this.cost = cost;
        }
    }

    private NpcSponsorManager() {
    }

    /**
     * Read fresh on every command and tick, so a gamerule change applies at once; an existing
     * contract stays stored while sponsorship is off.
     */
    public static boolean sponsorSystemEnabled(ServerPlayer player) {
        GameRules rules = player.getServer().getGameRules();
        return rules.getBoolean(ModGameRules.NPC_CONSTELLATIONS_ON) && rules.getBoolean(ModGameRules.NPC_CONSTELLATIONS_SPONSER);
    }

    public static Optional<NpcConstellation> sponsor(ServerPlayer player) {
        // Reads the same KEY compound through ProofOfValueManager.data. A missing key reads as the
        // empty string, and a stored id that matches no constant also yields empty.
        String id = ProofOfValueManager.data(player, KEY).getString("Sponsor");
        return id.isEmpty() ? Optional.empty() : NpcConstellation.byIdOrName(id);
    }

    public static boolean hasSponsor(ServerPlayer player) {
        return sponsor(player).isPresent();
    }

    public static int status(ServerPlayer player) {
        NpcConstellation sponsor = sponsor(player).orElse(null);
        if (sponsor == null) return fail(player, "You have no NPC Sponsor.");
        // A terminal scenario can still be linked until settle runs, so it is reported as none.
        Scenario scenario = current(player);
        NewSkillSupport.send(player, "Sponsor: " + sponsor.displayName() + " (" + ScenarioTensuraMenus.pretty(sponsor.grade().name()) + " grade).", ChatFormatting.AQUA);
        NewSkillSupport.send(player, "Sponsor Favor: " + favor(player) + ".", ChatFormatting.AQUA);
        NewSkillSupport.send(player, scenario == null || scenario.terminal() ? "Scenario: none." : "Scenario: " + scenario.customTitle
            + " (" + ScenarioTensuraMenus.pretty(scenario.status.name()) + ").", ChatFormatting.AQUA);
        NewSkillSupport.send(player, "Completed Sponsor scenarios: " + completedScenarios(player) + " (Narrative "
            + completedNarrativeScenarios(player) + ", Mythical " + completedMythicalScenarios(player) + ").", ChatFormatting.AQUA);
        return 1;
    }

    // Offers

    public static int listOffers(ServerPlayer player) {
        if (!sponsorSystemEnabled(player)) return fail(player, "NPC Constellation sponsorship is disabled.");
        NpcConstellation sponsor = sponsor(player).orElse(null);
        if (sponsor != null) return fail(player, "You already have a Sponsor: " + sponsor.displayName() + ".");
        // offers may roll a fresh set as a side effect, so merely listing can start a new courting
        // round.
        List<NpcConstellation> offers = offers(player);
        if (offers.isEmpty()) return fail(player, "No Constellation is courting you right now.");
        NewSkillSupport.send(player, "Constellations offering to sponsor you:", ChatFormatting.AQUA);
        for (NpcConstellation npc : offers) {
            NewSkillSupport.send(player, " - " + npc.displayName() + " [" + npc.id() + "], " + ScenarioTensuraMenus.pretty(npc.grade().name()) + " grade", ChatFormatting.AQUA);
        }
        NewSkillSupport.send(player, "See one with /jeremistensura sponsor view <constellation>.", ChatFormatting.AQUA);
        return offers.size();
    }

    public static CompletableFuture<Suggestions> suggestPending(ServerPlayer player, SuggestionsBuilder builder) {
        // Goes through offers as well, so tab completion can also roll a round.
        return SharedSuggestionProvider.suggest(offers(player).stream().map(NpcConstellation::id), builder);
    }

    public static int viewOffer(ServerPlayer player, String constellation) {
        NpcConstellation npc = pending(player, constellation);
        if (npc == null) return fail(player, "No pending offer from '" + constellation + "'.");
        List<ConstellationStigmaSkill> stigmas = stigmas(npc);
        NewSkillSupport.send(player, npc.displayName() + ", a " + ScenarioTensuraMenus.pretty(npc.grade().name()) + "-grade Constellation, offers to sponsor you.", ChatFormatting.AQUA);
        // Appending the empty string keeps only the prefix when stigmas exist; the loop then joins
        // the names, giving "Stigmas: A, B".
        MutableComponent line = Component.literal("Stigmas: ").append(stigmas.isEmpty() ? "none" : "");
        for (int i = 0; i < stigmas.size(); i++) line.append(i == 0 ? "" : ", ").append(stigmas.get(i).getName());
        player.sendSystemMessage(line.withStyle(ChatFormatting.AQUA));
        NewSkillSupport.send(player, "/jeremistensura sponsor accept " + npc.id() + " | /jeremistensura sponsor decline " + npc.id(), ChatFormatting.AQUA);
        return 1;
    }

    public static int acceptOffer(ServerPlayer player, String constellation) {
        if (!sponsorSystemEnabled(player)) return fail(player, "NPC Constellation sponsorship is disabled.");
        NpcConstellation current = sponsor(player).orElse(null);
        if (current != null) return fail(player, "You already have a Sponsor: " + current.displayName() + ".");
        // Also refuses a player who already has a sponsor recorded in ConstellationData, so the
        // two kinds of sponsorship never overlap.
        if (ConstellationData.get(player.getServer()).sponsorOf(player.getUUID()) != null) return fail(player, "You already have a Sponsor.");
        NpcConstellation npc = pending(player, constellation);
        if (npc == null) return fail(player, "No pending offer from '" + constellation + "'.");
        contract(player, npc);
        NewSkillSupport.send(player, "Favors: /jeremistensura sponsor request favor status", ChatFormatting.AQUA);
        return 1;
    }

    public static int declineOffer(ServerPlayer player, String constellation) {
        NpcConstellation npc = pending(player, constellation);
        if (npc == null) return fail(player, "No pending offer from '" + constellation + "'.");
        // pending has just confirmed a non-empty stored list, so getList returns that stored list
        // and removeIf edits it in place. Once the last offer is gone, offers can roll again after
        // Next.
        ListTag offers = state(player).getList("Offers", Tag.TAG_STRING);
        offers.removeIf(tag -> tag.getAsString().equals(npc.id()));
        NewSkillSupport.send(player, "You declined " + npc.displayName() + "'s offer.", ChatFormatting.AQUA);
        return 1;
    }

    /** The pending offers; a player nobody sponsors is courted again once the automatic interval has passed. */
    private static List<NpcConstellation> offers(ServerPlayer player) {
        CompoundTag data = state(player);
        ListTag offers = data.getList("Offers", Tag.TAG_STRING);
        // Overworld game time is the single clock behind every Next and LastRequest value, so
        // timestamps compare correctly across dimensions.
        long now = player.getServer().overworld().getGameTime();
        // A round is rolled only when no offers remain, the system is on, the player has neither
        // an NPC sponsor nor a ConstellationData sponsor, and Next has passed. A missing Next
        // reads as 0, so the first call rolls at once.
        if (offers.isEmpty() && sponsorSystemEnabled(player) && !hasSponsor(player) && now >= data.getLong("Next")
                && ConstellationData.get(player.getServer()).sponsorOf(player.getUUID()) == null) {
            List<NpcConstellation> pool = new ArrayList<>(List.of(NpcConstellation.values()));
            // Drawing by random index from a shrinking copy gives distinct picks: with 14
            // constants the draws choose from 14, then 13, then 12.
            for (int i = 0; i < OFFERS; i++) offers.add(StringTag.valueOf(pool.remove(player.getRandom().nextInt(pool.size())).id()));
            // The put is needed because getList returns an unattached empty list when the key is
            // missing.
            data.put("Offers", offers);
            // After a fully declined round, the next round waits one scenario cooldown, 12000
            // ticks at the 600 s default.
            data.putLong("Next", now + scenarioCooldownSeconds(player.getServer()) * 20L);
        }
        List<NpcConstellation> out = new ArrayList<>();
        // An id that no longer resolves is skipped here but stays in the stored list.
        for (Tag tag : offers) NpcConstellation.byIdOrName(tag.getAsString()).ifPresent(out::add);
        return out;
    }

    private static NpcConstellation pending(ServerPlayer player, String constellation) {
        // The name must resolve and also be among the current offers; calling offers here can roll
        // a round first.
        return NpcConstellation.byIdOrName(constellation).filter(offers(player)::contains).orElse(null);
    }

    private static void contract(ServerPlayer player, NpcConstellation npc) {
        CompoundTag data = state(player);
        // Re-contracting the same sponsor keeps the scenario and favor. Switching declines or
        // cancels the old scenario, drops its link and zeroes favor. The completion counters
        // survive both cases.
        if (!npc.id().equals(data.getString("Sponsor"))) {
            endScenario(player);
            data.remove("Scenario");
            data.putInt("Favor", 0);
        }
        data.putString("Sponsor", npc.id());
        data.remove("Offers");
        // Next schedules the first automatic scenario one scenario cooldown after the contract.
        data.putLong("Next", player.getServer().overworld().getGameTime() + scenarioCooldownSeconds(player.getServer()) * 20L);
        player.sendSystemMessage(Component.literal(npc.displayName() + " is now your Sponsor.").withStyle(ChatFormatting.GOLD));
    }

    /** Once a second: settles the Sponsor's finished scenario and issues a new one each automatic interval. */
    public static void tick(ServerPlayer player) {
        NpcConstellation sponsor = sponsor(player).orElse(null);
        if (sponsor == null) return;
        // settle runs before the Next check, so a finished scenario is accounted on the next tick
        // rather than at the next interval.
        settle(player);
        CompoundTag data = state(player);
        long now = player.getServer().overworld().getGameTime();
        // Next is not advanced while disabled, so the first tick after re-enabling with an expired
        // Next issues a scenario at once.
        if (now < data.getLong("Next") || !sponsorSystemEnabled(player) || !ScenarioRules.enabled(player)) return;
        // Next advances even while a scenario is open, so an open scenario makes that interval
        // pass without issuing anything; nothing is queued.
        data.putLong("Next", now + scenarioCooldownSeconds(player.getServer()) * 20L);
        if (!hasScenario(player)) issue(player, sponsor, autoTier(player, sponsor), null);
    }

    // Favor

    public static int favor(ServerPlayer player) {
        return state(player).getInt("Favor");
    }

    public static void setFavor(ServerPlayer player, int amount, boolean admin) {
        // For example, an amount of -1500 stores -1000.
        int value = Math.max(-FAVOR_LIMIT, Math.min(FAVOR_LIMIT, amount));
        state(player).putInt("Favor", value);
        NewSkillSupport.send(player, admin ? "An administrator set your Sponsor Favor to " + value + "."
            : sponsor(player).map(NpcConstellation::displayName).orElse("Your Sponsor") + "'s favor is now " + value + ".", ChatFormatting.AQUA);
    }

    public static void addFavor(ServerPlayer player, int amount, boolean admin) {
        setFavor(player, favor(player) + amount, admin);
    }

    public static int requestFavor(ServerPlayer player, String kind) {
        NpcConstellation sponsor = sponsor(player).orElse(null);
        if (sponsor == null) return fail(player, "You have no NPC Sponsor.");
        if (!sponsorSystemEnabled(player)) return fail(player, "NPC Constellation sponsorship is disabled.");
        // Kind names match case-insensitively against the enum constants.
        Favor favor = Arrays.stream(Favor.values()).filter(f -> f.name().equalsIgnoreCase(kind)).findFirst().orElse(null);
        if (favor == null) return fail(player, "Unknown favor '" + kind + "'. Try status, message, gift, secondary, intervention or stigma.");
        int have = favor(player);
        if (favor == Favor.STATUS) {
            // skip(1) drops STATUS and yields "message 0, gift 20, intervention 40, stigma 100,
            // secondary 250".
            NewSkillSupport.send(player, "Sponsor Favor: " + have + ". Requests: " + Arrays.stream(Favor.values()).skip(1)
                .map(f -> f.name().toLowerCase(Locale.ROOT) + " " + f.cost).collect(Collectors.joining(", ")) + ".", ChatFormatting.AQUA);
            return 1;
        }
        // Only positive costs are checked, so MESSAGE works even with negative favor; GIFT with 15
        // favor is refused.
        if (favor.cost > 0 && have < favor.cost) return fail(player, sponsor.displayName() + " asks " + favor.cost + " favor for that; you have " + have + ".");
        // Each helper reports its own failure and returns false, so favor is charged only after a
        // grant succeeds.
        boolean granted = switch (favor) {
            case MESSAGE -> {
                // Favor of 100 or more reads as pleased, 0 to 99 as watching, and below 0 as
                // disappointed.
                NewSkillSupport.send(player, "[" + sponsor.displayName() + "] " + (have >= 100 ? "is pleased with your story."
                    : have >= 0 ? "is watching your story." : "is disappointed in your story."), ChatFormatting.AQUA);
                yield true;
            }
            case GIFT -> gift(player, sponsor);
            case INTERVENTION -> intervene(player, sponsor);
            case STIGMA -> grantStigma(player, sponsor, 0);
            // STATUS returned earlier, so only SECONDARY reaches this branch; it grants the Stigma
            // at index 1.
            default -> grantStigma(player, sponsor, 1);
        };
        if (!granted) return 0;
        if (favor.cost > 0) addFavor(player, -favor.cost, false);
        return 1;
    }

    private static boolean gift(ServerPlayer player, NpcConstellation sponsor) {
        if (!player.getServer().getGameRules().getBoolean(ModGameRules.SPONSOR_ITEM_REQUESTS)) {
            fail(player, "Item requests are disabled (gamerule sponsorItemRequests).");
            return false;
        }
        // Candidates are the whitelisted item ids, sorted so that the random index picks from a
        // stable order.
        List<ResourceLocation> items = BuiltInRegistries.ITEM.keySet().stream().filter(ConstellationItemWhitelist::isAllowed).sorted().toList();
        if (items.isEmpty()) {
            fail(player, sponsor.displayName() + " has nothing to give.");
            return false;
        }
        ItemStack gift = new ItemStack(BuiltInRegistries.ITEM.get(items.get(player.getRandom().nextInt(items.size()))));
        NewSkillSupport.send(player, sponsor.displayName() + " sends you " + gift.getHoverName().getString() + ".", ChatFormatting.AQUA);
        // If the inventory cannot take the stack, it is dropped at the player.
        if (!player.getInventory().add(gift)) player.drop(gift, false);
        return true;
    }

    private static boolean intervene(ServerPlayer player, NpcConstellation sponsor) {
        // A refusal here aborts before any healing, and requestFavor then charges nothing.
        if (FourTigerSuppressionManager.deny(player)) return false;
        player.setHealth(player.getMaxHealth());
        // Both effects last 200 ticks (10 seconds) at amplifier 1, which is level II.
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
        FourTigerSuppressionManager.addStigmaEffect(player, player, new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1));
        NewSkillSupport.send(player, sponsor.displayName() + " intervenes on your behalf.", ChatFormatting.AQUA);
        return true;
    }

    private static boolean grantStigma(ServerPlayer player, NpcConstellation sponsor, int index) {
        List<ConstellationStigmaSkill> stigmas = stigmas(sponsor);
        // Index 0 is the primary Stigma and index 1 the secondary; a constellation with fewer
        // Stigmas fails without charge.
        if (index >= stigmas.size()) {
            fail(player, sponsor.displayName() + " has no " + (index == 0 ? "Stigma." : "secondary Stigma."));
            return false;
        }
        // When learnSkill returns false, this is reported as a Stigma already borne, and no favor
        // is deducted.
        if (!SkillAPI.getSkillsFrom(player).learnSkill(stigmas.get(index))) {
            fail(player, "You already bear that Stigma.");
            return false;
        }
        player.sendSystemMessage(Component.literal(sponsor.displayName() + " grants you its Stigma: ")
            .append(stigmas.get(index).getName()).withStyle(ChatFormatting.GOLD));
        return true;
    }

    /** The constellation's Stigmas, its primary first. */
    private static List<ConstellationStigmaSkill> stigmas(NpcConstellation npc) {
        // The primary-first order comes from the iteration order of ModSkills.STIGMAS; the filter
        // keeps the entries whose key names this constellation.
        return ModSkills.STIGMAS.entrySet().stream().filter(entry -> entry.getKey().sponsor() == npc)
            .map(entry -> entry.getValue().get()).toList();
    }

    // Scenarios

    public static boolean hasScenario(ServerPlayer player) {
        Scenario scenario = current(player);
        // Open means any non-terminal status, offered or active.
        return scenario != null && !scenario.terminal();
    }

    public static boolean isActiveScenario(ServerPlayer player) {
        Scenario scenario = current(player);
        return scenario != null && scenario.status == Scenario.Status.ACTIVE;
    }

    public static int viewScenario(ServerPlayer player) {
        Scenario s = current(player);
        if (s == null || s.terminal()) return fail(player, "Your Sponsor has no open scenario for you.");
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        entries.add(info("Sponsor", s.sponsorName));
        entries.add(info("Grade", s.difficulty.display()));
        entries.add(info("Requirement", ScenarioManager.objectiveDescription(s)));
        // 1200 ticks make a minute; for example, 20 kills give 24000 ticks, shown as 20 minutes.
        entries.add(info("Time", s.timeLimitTicks / 1200L + " minutes"));
        entries.add(info("Reward", ScenarioManager.rewardDescription(s)));
        // Progress and amount are truncated to whole numbers for display.
        entries.add(info("Progress", (int) s.progress + "/" + (int) s.amount));
        if (s.status == Scenario.Status.OFFERED) {
            entries.add(new TensuraListMenu.Entry("ACCEPT", "Take on your Sponsor's scenario.", "npc_scenario_accept"));
            entries.add(new TensuraListMenu.Entry("DECLINE", "Your Sponsor's favor falls.", "npc_scenario_decline"));
        } else {
            entries.add(new TensuraListMenu.Entry("CANCEL", "Only after 2 minutes without being attacked; your Sponsor's favor falls.", "npc_scenario_cancel"));
        }
        entries.add(new TensuraListMenu.Entry("RETURN", "Back to the Scenario Center.", "hub|scenario_menu"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.SCENARIO_POPUP, s.customTitle, ScenarioTensuraMenus.pretty(s.status.name()), "npc_scenario", entries);
        return 1;
    }

    public static int acceptScenario(ServerPlayer player) {
        Scenario s = current(player);
        if (s == null || s.status != Scenario.Status.OFFERED) return fail(player, "Your Sponsor has no scenario waiting for you.");
        // The scenario is addressed by its UUID string; the stored link stays, so current keeps
        // finding it while it runs.
        return ScenarioManager.accept(player, s.id.toString());
    }

    public static int declineScenario(ServerPlayer player) {
        Scenario s = current(player);
        if (s == null || s.status != Scenario.Status.OFFERED) return fail(player, "Your Sponsor has no scenario waiting for you.");
        int result = ScenarioManager.decline(player, s.id.toString());
        // settle runs at once, so if the decline left the scenario terminal, the favor loss
        // applies now rather than on the next tick.
        settle(player);
        return result;
    }

    public static int cancelScenarioByPlayer(ServerPlayer player) {
        Scenario s = current(player);
        if (s == null || s.status != Scenario.Status.ACTIVE) return fail(player, "You have no active Sponsor scenario.");
        int result = ScenarioManager.cancelByPlayer(player, s.id.toString());
        settle(player);
        return result;
    }

    public static int requestScenario(ServerPlayer player, String difficulty, String reward) {
        NpcConstellation sponsor = sponsor(player).orElse(null);
        if (sponsor == null) return fail(player, "You have no NPC Sponsor.");
        if (!sponsorSystemEnabled(player)) return fail(player, "NPC Constellation sponsorship is disabled.");
        if (hasScenario(player)) return fail(player, "Your Sponsor's scenario is still open: /jeremistensura sponsor scenario view");
        // "auto" is matched case-sensitively, while tier names ignore case.
        Tier tier = difficulty.equals("auto") ? autoTier(player, sponsor) : Tier.parse(difficulty);
        if (tier == null) return fail(player, "Unknown difficulty '" + difficulty + "'. Use historical, narrative or mythical.");
        if (tier == Tier.MYTHICAL && sponsor.grade() != NpcConstellation.Grade.MYTH) {
            return fail(player, "Only a Myth-grade Constellation issues Mythical scenarios.");
        }
        CompoundTag data = state(player);
        long now = player.getServer().overworld().getGameTime();
        // For example, with a 180 s cooldown (3600 ticks), LastRequest 10000 and now 12000, wait
        // is 1600 ticks.
        long wait = data.getLong("LastRequest") + requestCooldownSeconds(player.getServer()) * 20L - now;
        // A request is blocked only while the cooldown still runs and the day number (getDayTime /
        // 24000) has not passed the recorded one, so a new Minecraft day lifts the wait early.
        if (data.contains("LastRequest") && wait > 0 && player.level().getDayTime() / 24000L <= data.getLong("LastRequestDay")) {
            // (wait + 19) / 20 rounds up to whole seconds: 1600 ticks show as 80 s and 1601 ticks
            // as 81 s.
            return fail(player, "Your Sponsor will hear another request in " + (wait + 19) / 20 + " s, or on the next Minecraft day.");
        }
        int result = issue(player, sponsor, tier, reward);
        // Timestamps are recorded only on success, so a refused reward or a failed offer starts no
        // cooldown.
        if (result > 0) {
            data.putLong("LastRequest", now);
            data.putLong("LastRequestDay", player.level().getDayTime() / 24000L);
        }
        return result;
    }

    public static CompletableFuture<Suggestions> suggestRewards(ServerPlayer player, SuggestionsBuilder builder) {
        GameRules rules = player.getServer().getGameRules();
        List<String> out = new ArrayList<>();
        if (rules.getBoolean(ModGameRules.SPONSOR_ITEM_REQUESTS)) {
            BuiltInRegistries.ITEM.keySet().stream().filter(ConstellationItemWhitelist::isAllowed).forEach(id -> out.add(id.toString()));
        }
        SkillAPI.getSkillRegistry().entrySet().forEach(entry -> {
            if (requestable(rules, entry.getValue())) out.add(entry.getKey().toString());
        });
        return SharedSuggestionProvider.suggest(out.stream().sorted(), builder);
    }

    private static boolean requestable(GameRules rules, ManasSkill skill) {
        // Only Tensura skills of UNIQUE or ULTIMATE type qualify. Because && binds tighter than
        // ||, each type is paired with its own gamerule.
        return skill instanceof Skill tensura && (tensura.getType() == Skill.SkillType.UNIQUE
            && rules.getBoolean(ModGameRules.SPONSOR_UNIQUE_SKILL_REQUESTS) || tensura.getType() == Skill.SkillType.ULTIMATE
            && rules.getBoolean(ModGameRules.SPONSOR_ULTIMATE_SKILL_REQUESTS));
    }

    public static int giveScenario(ServerPlayer player, String difficulty) {
        NpcConstellation sponsor = sponsor(player).orElse(null);
        if (sponsor == null) return fail(player, "You have no NPC Sponsor.");
        if (hasScenario(player)) return fail(player, "Your Sponsor's scenario is still open: /jeremistensura sponsor scenario view");
        // Unlike requestScenario, this skips the enabled check, the request cooldown and the
        // Myth-grade limit on Mythical.
        Tier tier = Tier.parse(difficulty);
        if (tier == null) return fail(player, "Unknown difficulty '" + difficulty + "'. Use normal, historical, narrative or mythical.");
        return issue(player, sponsor, tier, null);
    }

    /** Offers the Sponsor's scenario: slay monsters; the reward is coins unless the player asked for an item or skill. */
    private static int issue(ServerPlayer player, NpcConstellation sponsor, Tier tier, String reward) {
        Scenario s = new Scenario();
        s.sponsorName = sponsor.displayName();
        s.customTitle = sponsor.displayName() + "'s " + ScenarioTensuraMenus.pretty(tier.name()) + " Scenario";
        s.type = Scenario.Type.KILL;
        s.objective = "kill_any_monster";
        s.amount = tier.kills;
        s.difficulty = tier.difficulty;
        // One minute (1200 ticks) per kill: NARRATIVE gives 20 kills in 24000 ticks.
        s.timeLimitTicks = tier.kills * 1200L;
        s.rewardType = Scenario.RewardType.COINS;
        s.rewardAmount = tier.coins;
        // An unusable reward aborts before ScenarioManager.offer, so nothing is stored. A blank
        // reward keeps the coin default.
        if (reward != null && !reward.isBlank() && !requestedReward(player, s, reward.trim())) return 0;
        int result = ScenarioManager.offer(null, player, s);
        if (result > 0) {
            // The UUID is stored only after a successful offer; current, settle and endScenario
            // all find the scenario through it.
            state(player).putUUID("Scenario", s.id);
            NewSkillSupport.send(player, sponsor.displayName() + " issues you a scenario: " + s.customTitle + ". /jeremistensura sponsor scenario view", ChatFormatting.AQUA);
        }
        return result;
    }

    private static boolean requestedReward(ServerPlayer player, Scenario s, String reward) {
        GameRules rules = player.getServer().getGameRules();
        ResourceLocation id = ResourceLocation.tryParse(reward);
        // An id is taken as an item only if it is both whitelisted and registered. Otherwise it
        // falls through to the skill lookup, so a non-whitelisted item id is rejected there.
        if (id != null && ConstellationItemWhitelist.isAllowed(id) && BuiltInRegistries.ITEM.containsKey(id)) {
            if (!rules.getBoolean(ModGameRules.SPONSOR_ITEM_REQUESTS)) {
                fail(player, "Item rewards cannot be requested (gamerule sponsorItemRequests).");
                return false;
            }
            s.rewardType = Scenario.RewardType.ITEM;
            s.rewardItem = new ItemStack(BuiltInRegistries.ITEM.get(id));
            return true;
        }
        // tryParse gives null for malformed text, which is then rejected along with unknown or
        // unrequestable skills.
        ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        if (skill == null || !requestable(rules, skill)) {
            fail(player, "'" + reward + "' cannot be requested as a reward.");
            return false;
        }
        s.rewardType = Scenario.RewardType.SKILL;
        s.rewardTarget = id.toString();
        return true;
    }

    /** By the player's max EP; below a Myth-grade Sponsor the scenario stops at Narrative. */
    private static Tier autoTier(ServerPlayer player, NpcConstellation sponsor) {
        double ep = EnergyHelper.getMaxEP(player);
        // For example, 250000 max EP gives HISTORICAL and 5000000 gives NARRATIVE; 10000000 or
        // more reaches MYTHICAL.
        Tier tier = ep < 100_000D ? Tier.NORMAL : ep < 1_000_000D ? Tier.HISTORICAL : ep < 10_000_000D ? Tier.NARRATIVE : Tier.MYTHICAL;
        return tier == Tier.MYTHICAL && sponsor.grade() != NpcConstellation.Grade.MYTH ? Tier.NARRATIVE : tier;
    }

    private static Scenario current(ServerPlayer player) {
        CompoundTag data = state(player);
        if (!data.hasUUID("Scenario")) return null;
        // Returns null once ScenarioManager no longer lists the stored UUID for this player;
        // settle then drops the link.
        return ScenarioManager.scenarios(player).stream().filter(s -> s.id.equals(data.getUUID("Scenario"))).findFirst().orElse(null);
    }

    /** A finished scenario counts and raises favor when cleared; otherwise favor falls by half that. */
    private static void settle(ServerPlayer player) {
        CompoundTag data = state(player);
        Scenario s = current(player);
        // Stops while the linked scenario is still open or when nothing is linked; it proceeds
        // only for a terminal or vanished scenario.
        if (s != null && !s.terminal() || !data.hasUUID("Scenario")) return;
        // The link is removed before accounting, so the same finished scenario is never counted
        // twice.
        data.remove("Scenario");
        // A scenario that vanished from ScenarioManager only loses its link, with no change to
        // favor.
        if (s == null) return;
        Tier tier = Tier.of(s.difficulty);
        if (s.status != Scenario.Status.COMPLETED) {
            // Java division truncates toward zero: a failed or declined NARRATIVE costs 10 favor,
            // and a NORMAL costs 2.
            addFavor(player, -tier.favor / 2, false);
            return;
        }
        data.putInt("Completed", data.getInt("Completed") + 1);
        // The Narrative and Mythical counters are kept in addition to Completed, which counts
        // every tier.
        if (tier == Tier.NARRATIVE) data.putInt("Narrative", data.getInt("Narrative") + 1);
        if (tier == Tier.MYTHICAL) data.putInt("Mythical", data.getInt("Mythical") + 1);
        addFavor(player, tier.favor, false);
    }

    public static int completedScenarios(ServerPlayer player) {
        return state(player).getInt("Completed");
    }

    public static int completedNarrativeScenarios(ServerPlayer player) {
        return state(player).getInt("Narrative");
    }

    public static int completedMythicalScenarios(ServerPlayer player) {
        return state(player).getInt("Mythical");
    }

    public static int setScenarioCount(ServerPlayer player, String type, int amount, boolean add) {
        // Any type other than narrative or mythical adjusts the overall Completed counter.
        String key = switch (type.toLowerCase(Locale.ROOT)) {
            case "narrative" -> "Narrative";
            case "mythical" -> "Mythical";
            default -> "Completed";
        };
        CompoundTag data = state(player);
        // The count is floored at 0; adding -5 to a count of 3 stores 0.
        int value = Math.max(0, add ? data.getInt(key) + amount : amount);
        data.putInt(key, value);
        return value;
    }

    // Server-wide cooldowns

    public static int scenarioCooldownSeconds(MinecraftServer server) {
        return settings(server).scenarioSeconds;
    }

    public static int setScenarioCooldown(MinecraftServer server, int seconds) {
        Settings settings = settings(server);
        settings.scenarioSeconds = seconds;
        // setDirty makes the saved data write the new value at the next save, so it survives
        // restarts.
        settings.setDirty();
        return seconds;
    }

    public static int resetScenarioCooldown(MinecraftServer server) {
        return setScenarioCooldown(server, SCENARIO_SECONDS);
    }

    public static int requestCooldownSeconds(MinecraftServer server) {
        return settings(server).requestSeconds;
    }

    public static int setRequestCooldown(MinecraftServer server, int seconds) {
        Settings settings = settings(server);
        settings.requestSeconds = seconds;
        settings.setDirty();
        return seconds;
    }

    public static int resetRequestCooldown(MinecraftServer server) {
        return setRequestCooldown(server, REQUEST_SECONDS);
    }

    // Admin

    /** Contracts the constellation and grants all its Stigmas. */
    public static int adminKit(ServerPlayer player, String constellation) {
        int result = adminAssign(player, constellation);
        // adminAssign returns positive only after contract, so orElseThrow finds the sponsor.
        // learnSkill results are ignored, so Stigmas the player already has are passed over
        // silently.
        if (result > 0) stigmas(sponsor(player).orElseThrow()).forEach(SkillAPI.getSkillsFrom(player)::learnSkill);
        return result;
    }

    public static int adminAssign(ServerPlayer player, String constellation) {
        NpcConstellation npc = NpcConstellation.byIdOrName(constellation).orElse(null);
        // Unlike acceptOffer, this ignores pending offers, the gamerules and an existing NPC
        // sponsor, but it still refuses a ConstellationData sponsor.
        if (npc == null || ConstellationData.get(player.getServer()).sponsorOf(player.getUUID()) != null) return 0;
        contract(player, npc);
        return 1;
    }

    public static int reset(ServerPlayer player) {
        boolean contracted = hasSponsor(player);
        // endScenario finds the scenario through the stored UUID, so it must run before the
        // compound is removed.
        endScenario(player);
        player.getPersistentData().getCompound("PlayerPersisted").remove(KEY);
        if (contracted) NewSkillSupport.send(player, "Your NPC Sponsor contract was removed.", ChatFormatting.AQUA);
        return contracted ? 1 : 0;
    }

    // Helpers

    /** Ends the Sponsor's scenario: an offered one is declined, an active one cancelled with no reward. */
    private static void endScenario(ServerPlayer player) {
        Scenario s = current(player);
        // The status is read once, so only one branch applies. Terminal scenarios are left alone,
        // and the stored link is not cleared here.
        if (s != null && s.status == Scenario.Status.OFFERED) ScenarioManager.decline(player, s.id.toString());
        if (s != null && s.status == Scenario.Status.ACTIVE) ScenarioManager.finish(player, s, Scenario.Status.CANCELLED);
    }

    private static CompoundTag state(ServerPlayer player) {
        return NewSkillSupport.persisted(player, KEY);
    }

    private static Settings settings(MinecraftServer server) {
        // computeIfAbsent loads the file or creates defaults on first use. Keeping it on the
        // overworld gives every dimension one shared instance.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
    }

    private static TensuraListMenu.Entry info(String label, String detail) {
        // Display-only rows: the "noop" action and a paper icon.
        return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper");
    }

    private static int fail(ServerPlayer player, String message) {
        NewSkillSupport.send(player, message, ChatFormatting.RED);
        return 0;
    }

    private static final class Settings extends SavedData {
        private int scenarioSeconds = SCENARIO_SECONDS;
        private int requestSeconds = REQUEST_SECONDS;

        private static Settings load(CompoundTag tag, HolderLookup.Provider registries) {
            Settings settings = new Settings();
            // Missing keys keep the defaults, so an older or empty file still loads.
            if (tag.contains("ScenarioSeconds")) settings.scenarioSeconds = tag.getInt("ScenarioSeconds");
            if (tag.contains("RequestSeconds")) settings.requestSeconds = tag.getInt("RequestSeconds");
            return settings;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("ScenarioSeconds", scenarioSeconds);
            tag.putInt("RequestSeconds", requestSeconds);
            return tag;
        }
    }
}
