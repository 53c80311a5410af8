/*
 * Tracks each server player's cosmic awakening as a Constellation or a Demon King, from gathering
 * requirements through awakening, changing sides, renaming and resetting. All state lives in a
 * "PlayerPersisted" compound of the player's persistent data: persisted() hands out a copy and
 * save() writes it back, so every change must be saved. requirements() totals stories, fragments,
 * kills and EP. awakenConstellation and awakenDemonKing check those totals through
 * baseAwakeningAllowed, spend fragments, then call awaken(), which writes the state and evolves
 * resistances, race and aura. tick() later keeps the aura and legacy keys in step and announces
 * grade rises. Demon King ranks are held in DemonKingRankData.
 */
package com.jz.jeremistensura.starstream;

import com.jz.jeremistensura.command.RegressorCommand;
import com.jz.jeremistensura.constellation.CosmicStigmaAuthority;
import com.jz.jeremistensura.gui.CosmicAwakeningMenus;
import com.jz.jeremistensura.npc.ConstellationManifestationEntity;
import com.jz.jeremistensura.npc.NpcConstellation;
import com.jz.jeremistensura.npc.NpcSponsorManager;
import com.jz.jeremistensura.race.CosmicPlayerRace;
import com.jz.jeremistensura.race.DokkaebiRace;
import com.jz.jeremistensura.race.PlayerRaceStats;
import com.jz.jeremistensura.race.TranscendenceManager;
import com.jz.jeremistensura.race.TranscendentRace;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.registry.ModItems;
import com.jz.jeremistensura.registry.ModRaces;
import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.rule.DecimalEpRuleManager;
import com.jz.jeremistensura.scenario.ScenarioManager;
import com.jz.jeremistensura.scenario.WorldScenarioManager;
import com.jz.jeremistensura.story.GiantStoryDefinition;
import com.jz.jeremistensura.story.GiantStoryRegistry;
import com.jz.jeremistensura.story.PlayerStoryData;
import com.jz.jeremistensura.story.StoryCategory;
import com.jz.jeremistensura.story.StoryDefinition;
import com.jz.jeremistensura.story.StoryGrade;
import com.jz.jeremistensura.story.StoryRegistry;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.registry.race.TensuraRaces;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CosmicAwakeningManager {
    /**
     * Every other key is stored inside this compound of the player's persistent data, not at its
     * root.
     */
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    /**
     * Holds Alignment.name(); alignment() upper-cases it before matching.
     */
    private static final String ALIGNMENT = "JeremisCosmicAlignment";
    private static final String MODIFIER = "JeremisCosmicModifier";
    /**
     * Highest Grade.level() already announced; tick() compares against it so each grade rise is
     * announced only once.
     */
    private static final String NOTICE_GRADE = "JeremisCosmicNoticeGrade";
    /**
     * Flags for the one modifier choice allowed before Mythical grade and the one allowed at
     * Mythical grade; chooseMythicalModifier picks one of them by the current grade.
     */
    private static final String EARLY_MODIFIER_USED = "JeremisCosmicEarlyModifierUsed";
    private static final String MYTHICAL_REROLL = "JeremisCosmicMythicalModifierReroll";
    /**
     * Count of consecutive eligible kills, capped at DEMON_KING_KILLS by recordEligibleKill and
     * zeroed on death while unawakened.
     */
    private static final String DEMON_KILL_STREAK = "JeremisDemonKingFiveMillionKillStreak";
    /**
     * Progress overrides written by editProgress; requirements() takes the larger of each override
     * and the real tally, so an override can raise a count but never lower it.
     */
    private static final String COMPLETED_STORY_PROGRESS = "JeremisConstellationCompletedStoryProgress";
    private static final String LEGENDARY_STORY_PROGRESS = "JeremisConstellationLegendaryStoryProgress";
    private static final String MYTHICAL_STORY_PROGRESS = "JeremisConstellationMythicalStoryProgress";
    private static final String FOREIGN_FRAGMENT_PROGRESS = "JeremisCosmicForeignFragmentProgress";
    /**
     * Set when the player was a Player race or a Transcendent at awakening; keeps the cosmic
     * Player-race branch in step with later side switches.
     */
    private static final String AWAKENED_FROM_PLAYER = "JeremisCosmicPlayerLineage";
    /**
     * In this class the key is only removed, by onCharacterReset.
     */
    private static final String EP_BONUS_GUARD = "JeremisCosmicEpBonusGuard";

    /**
     * Max-EP thresholds: DEMON_KING_EP gates Demon King awakening, NARRATIVE_EP and MYTHICAL_EP
     * set the grade, and DEMON_KING_VICTIM_EP is the least max EP a victim needs to count toward
     * the kill streak.
     */
    public static final double DEMON_KING_EP = 7_500_000D;
    public static final double NARRATIVE_EP = 50_000_000D;
    public static final double MYTHICAL_EP = 125_000_000D;
    public static final int CONSTELLATION_FRAGMENTS = 10;
    public static final int DEMON_KING_FRAGMENTS = 25;
    public static final int DEMON_KING_KILLS = 5;
    public static final double DEMON_KING_VICTIM_EP = 5_000_000D;

    /**
     * A story whose categories meet both sets counts as both good and evil in requirements().
     */
    private static final Set<StoryCategory> EVIL = EnumSet.of(StoryCategory.BETRAYAL, StoryCategory.DESTRUCTION,
            StoryCategory.MONSTER);
    private static final Set<StoryCategory> GOOD = EnumSet.of(StoryCategory.SACRIFICE, StoryCategory.LEADERSHIP,
            StoryCategory.DIVINITY, StoryCategory.MIRACLE, StoryCategory.LAW);

    /**
     * Name parts for generateModifier; the Demon King arrays replace the Constellation arrays.
     * Each array must stay non-empty, since floorMod by a length of zero throws.
     */
    private static final String[] CONSTELLATION_PREFIX = { "Witness of", "Chronicler of", "Guardian of", "Reader of",
            "Architect of", "Pilgrim of" };
    private static final String[] CONSTELLATION_SUFFIX = { "the Unwritten Ending", "the Starlit Archive",
            "Tomorrow's Fable", "the Last Page", "the Azure Firmament", "the Unbroken Narrative" };
    private static final String[] DEMON_PREFIX = { "Tyrant of", "Devourer of", "Calamity of", "Sovereign of",
            "Executioner of", "Usurper of" };
    private static final String[] DEMON_SUFFIX = { "the Ruined Epilogue", "the Blackened Chronicle", "Fallen Stars",
            "the Final Scenario", "the Crimson Abyss", "the Broken Stream" };

    /**
     * NONE is what alignment() returns for unawakened players and for unreadable stored values;
     * display() is used in chat messages.
     */
    public enum Alignment {
        NONE("Unawakened"),
        CONSTELLATION("Constellation"),
        DEMON_KING("Demon King");

        private final String display;

        Alignment(String display) {
            this.display = display;
        }

        public String display() {
            return display;
        }
    }

    /**
     * level is the number that gets stored and compared: NOTICE_GRADE and the legacy rank keys
     * hold it, and tick() announces when it rises.
     */
    public enum Grade {
        NONE(0, "Unranked"),
        HISTORICAL(1, "Historical-grade"),
        NARRATIVE(2, "Narrative-grade"),
        MYTHICAL(3, "Mythical-grade");

        private final int level;
        private final String display;

        Grade(int level, String display) {
            this.level = level;
            this.display = display;
        }

        public int level() {
            return level;
        }

        public String display() {
            return display;
        }
    }

    /**
     * Snapshot built by requirements(); each readiness check builds on the one before it.
     */
    public record Requirements(int completedStories, int legendaryStories, int mythicalStories,
                               int foreignFragments, int demonKingKills, double ep,
                               int goodStories, int evilStories) {
        /**
         * Example: 10 completed with no Mythical but 5 Legendary passes; 10 completed with only 4
         * Legendary and no Mythical fails.
         */
        public boolean storyRequirement() {
            return completedStories >= 10 && (mythicalStories >= 1 || legendaryStories >= 5);
        }

        public boolean constellationReady() {
            return storyRequirement() && foreignFragments >= CONSTELLATION_FRAGMENTS;
        }

        /**
         * Adds 25 fragments, 7,500,000 EP and 5 streak kills on top of the Constellation
         * conditions; e.g. 12 stories, 5 Legendary, 30 fragments, 8,000,000 EP and 5 kills passes.
         */
        public boolean demonKingReady() {
            return constellationReady() && foreignFragments >= DEMON_KING_FRAGMENTS
                    && ep >= DEMON_KING_EP && demonKingKills >= DEMON_KING_KILLS;
        }
    }

    private CosmicAwakeningManager() {
    }

    public static Alignment alignment(ServerPlayer player) {
        if (player == null) {
            return Alignment.NONE;
        }
        // A missing or unknown stored name makes valueOf throw, which falls back to NONE;
        // upper-casing first lets any letter case match.
        String raw = persisted(player).getString(ALIGNMENT);
        try {
            return Alignment.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return Alignment.NONE;
        }
    }

    public static boolean isAwakened(ServerPlayer player) {
        return alignment(player) != Alignment.NONE;
    }

    public static boolean isConstellation(ServerPlayer player) {
        return alignment(player) == Alignment.CONSTELLATION;
    }

    public static boolean isDemonKing(ServerPlayer player) {
        return alignment(player) == Alignment.DEMON_KING;
    }

    /**
     * Graded by current max EP with negatives clamped to zero; e.g. 60,000,000 is NARRATIVE,
     * 125,000,000 or more is MYTHICAL and anything under 50,000,000 is HISTORICAL. Unawakened
     * players are always NONE.
     */
    public static Grade grade(ServerPlayer player) {
        if (!isAwakened(player)) {
            return Grade.NONE;
        }
        double ep = Math.max(0D, EnergyHelper.getMaxEP(player));
        if (ep >= MYTHICAL_EP) {
            return Grade.MYTHICAL;
        }
        if (ep >= NARRATIVE_EP) {
            return Grade.NARRATIVE;
        }
        return Grade.HISTORICAL;
    }

    public static String gradeName(ServerPlayer player) {
        return grade(player).display();
    }

    public static int gradeLevel(ServerPlayer player) {
        return grade(player).level();
    }

    /**
     * Demon Kings use a red-to-black palette and Constellations an aqua-to-gold one; NONE, which
     * only unawakened players get, is gray in both.
     */
    public static ChatFormatting gradeColor(ServerPlayer player) {
        if (isDemonKing(player)) {
            return switch (grade(player)) {
                case HISTORICAL -> ChatFormatting.RED;
                case NARRATIVE -> ChatFormatting.DARK_RED;
                case MYTHICAL -> ChatFormatting.BLACK;
                default -> ChatFormatting.GRAY;
            };
        }
        return switch (grade(player)) {
            case HISTORICAL -> ChatFormatting.AQUA;
            case NARRATIVE -> ChatFormatting.DARK_AQUA;
            case MYTHICAL -> ChatFormatting.GOLD;
            default -> ChatFormatting.GRAY;
        };
    }

    /**
     * Falls back to the login name when no modifier is stored or it is blank, so unawakened
     * players still get a readable name.
     */
    public static String modifier(ServerPlayer player) {
        if (player == null) {
            return "Unknown Star";
        }
        String value = persisted(player).getString(MODIFIER);
        return value.isBlank() ? player.getGameProfile().getName() : value;
    }

    /**
     * 0 means no rank: the player is not a Demon King, or there is no server to hold
     * DemonKingRankData.
     */
    public static int demonKingRank(ServerPlayer player) {
        return player != null && player.getServer() != null && isDemonKing(player)
                ? DemonKingRankData.get(player.getServer()).rank(player.getUUID()) : 0;
    }

    public static Requirements requirements(ServerPlayer player) {
        if (player == null) {
            return new Requirements(0, 0, 0, 0, 0, 0D, 0, 0);
        }
        PlayerStoryData data = PlayerStoryData.get(player);
        int completed = 0;
        int legendary = 0;
        int mythical = 0;
        int good = 0;
        int evil = 0;
        // Stories no longer in StoryRegistry are skipped and not counted at all.
        for (ResourceLocation id : data.completedStories()) {
            StoryDefinition story = StoryRegistry.get(id).orElse(null);
            if (story == null) {
                continue;
            }
            completed++;
            if (story.grade() == StoryGrade.LEGENDARY) {
                legendary++;
            }
            if (story.grade() == StoryGrade.MYTHICAL) {
                mythical++;
            }
            if (story.categories().stream().anyMatch(GOOD::contains)) {
                good++;
            }
            if (story.categories().stream().anyMatch(EVIL::contains)) {
                evil++;
            }
        }
        // Awakened giant stories add to the Legendary, Mythical, good and evil tallies by their
        // origin grade, but never to the completed count.
        for (ResourceLocation id : data.awakenedGiantStories()) {
            GiantStoryDefinition giant = GiantStoryRegistry.get(id).orElse(null);
            if (giant == null) {
                continue;
            }
            if (giant.originGrade().storyGrade() == StoryGrade.LEGENDARY) {
                legendary++;
            }
            if (giant.originGrade().storyGrade() == StoryGrade.MYTHICAL) {
                mythical++;
            }
            if (giant.categories().stream().anyMatch(GOOD::contains)) {
                good++;
            }
            if (giant.categories().stream().anyMatch(EVIL::contains)) {
                evil++;
            }
        }
        // Only fragments whose original owner is someone else count as foreign; the player's own
        // fragments are left out.
        int fragments = data.fragmentRecords().stream()
                .filter(value -> !player.getUUID().equals(value.originalOwner()))
                .mapToInt(PlayerStoryData.FragmentRecord::count).sum();
        CompoundTag progress = persisted(player);
        // Each override can only raise a tally; e.g. 7 real completed stories with an override of
        // 10 give 10, while an override of 3 leaves 7. Good and evil counts have no override.
        completed = Math.max(completed, Math.max(0, progress.getInt(COMPLETED_STORY_PROGRESS)));
        legendary = Math.max(legendary, Math.max(0, progress.getInt(LEGENDARY_STORY_PROGRESS)));
        mythical = Math.max(mythical, Math.max(0, progress.getInt(MYTHICAL_STORY_PROGRESS)));
        fragments = Math.max(fragments, Math.max(0, progress.getInt(FOREIGN_FRAGMENT_PROGRESS)));
        // The kill count comes only from the stored streak, and EP is the current max EP clamped
        // at zero.
        return new Requirements(completed, legendary, mythical, fragments,
                Math.max(0, progress.getInt(DEMON_KILL_STREAK)),
                Math.max(0D, EnergyHelper.getMaxEP(player)), good, evil);
    }

    /**
     * Returns 1 on success and 0 on any failure, with the reason already shown to the player.
     */
    public static int awakenConstellation(ServerPlayer player) {
        if (!baseAwakeningAllowed(player)) {
            return 0;
        }
        Requirements requirements = requirements(player);
        if (!requirements.constellationReady()) {
            return fail(player, "Constellation awakening requires 10 Stories, one Mythical or five Legendary Stories, and 10 foreign Story fragments.");
        }
        // Fragments are spent only after the full requirement check passes, so a failed check
        // never costs fragments.
        if (!consumeForeignFragments(player, CONSTELLATION_FRAGMENTS)) {
            return fail(player, "The required foreign Story fragments could not be consumed.");
        }
        return awaken(player, Alignment.CONSTELLATION);
    }

    /**
     * Same flow as awakenConstellation, but spends DEMON_KING_FRAGMENTS (25) instead of 10.
     */
    public static int awakenDemonKing(ServerPlayer player) {
        if (!baseAwakeningAllowed(player)) {
            return 0;
        }
        Requirements requirements = requirements(player);
        if (!requirements.demonKingReady()) {
            return fail(player, "Demon King awakening requires all Constellation conditions, 7,500,000 EP, 25 foreign fragments, and five uninterrupted kills of entities with at least 5,000,000 EP.");
        }
        if (!consumeForeignFragments(player, DEMON_KING_FRAGMENTS)) {
            return fail(player, "The required foreign Story fragments could not be consumed.");
        }
        return awaken(player, Alignment.DEMON_KING);
    }

    /**
     * Skips the Paid Service, requirement, already-awakened and True Hero/True Demon Lord checks
     * and spends no fragments; an existing awakening is cleared first so rank and aura state start
     * over.
     */
    public static int forceAwaken(ServerPlayer player, Alignment next) {
        if (player == null || next == null || next == Alignment.NONE) {
            return 0;
        }
        if (!awakeningSystemEnabled(player)) {
            return fail(player, "Awakenings are disabled in this world.");
        }
        if (DokkaebiRace.currentStage(player) != null) {
            return fail(player, "Dokkaebis are part of the Bureau and may not awaken as Constellations or Demon Kings.");
        }
        if (!TranscendenceManager.canChooseCosmicRace(player)) {
            return fail(player, "A 7th-stage Transcendent has passed beyond Constellation and Demon King awakening.");
        }
        if (isAwakened(player)) {
            clearAwakening(player);
        }
        clearBaseAwakeningPaths(player);
        return awaken(player, next);
    }

    /**
     * Sets or adds to one requirement metric by writing its override key; the metric names
     * accepted are completedStories, legendaryStories, mythicalStories, foreignFragments and
     * fiveMillionKills.
     */
    public static int editProgress(ServerPlayer player, Alignment alignment, String metric, boolean add, int amount) {
        if (player == null || alignment == null || alignment == Alignment.NONE || metric == null) {
            return 0;
        }
        // The base value is the merged tally from requirements(), so adding builds on real
        // progress and not only on the old override.
        Requirements current = requirements(player);
        int currentValue = switch (metric) {
            case "completedStories" -> current.completedStories();
            case "legendaryStories" -> current.legendaryStories();
            case "mythicalStories" -> current.mythicalStories();
            case "foreignFragments" -> current.foreignFragments();
            case "fiveMillionKills" -> current.demonKingKills();
            default -> 0;
        };
        // Summed as a long so a large amount cannot overflow before the clamp to 0..1,000,000;
        // e.g. current 8 with add 5 gives 13, and set mode with -3 gives 0.
        long requested = add ? (long) currentValue + amount : amount;
        int next = (int) Math.max(0L, Math.min(1_000_000L, requested));
        CompoundTag data = persisted(player);
        switch (metric) {
            case "completedStories" -> data.putInt(COMPLETED_STORY_PROGRESS, next);
            case "legendaryStories" -> data.putInt(LEGENDARY_STORY_PROGRESS, next);
            case "mythicalStories" -> data.putInt(MYTHICAL_STORY_PROGRESS, next);
            case "foreignFragments" -> data.putInt(FOREIGN_FRAGMENT_PROGRESS, next);
            // The kill streak is edited only when the Demon King alignment is named; otherwise the
            // old value is returned without saving.
            case "fiveMillionKills" -> {
                if (alignment != Alignment.DEMON_KING) {
                    return currentValue;
                }
                data.putInt(DEMON_KILL_STREAK, next);
            }
            // Unknown metrics change nothing and return 0, the value the first switch gave them.
            default -> {
                return currentValue;
            }
        }
        save(player, data);
        // The second argument true shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.literal(alignment.display() + " " + metric + ": " + next)
                .withStyle(ChatFormatting.AQUA), true);
        return next;
    }

    /**
     * Awakening is passed to forceAwaken; un-awakening clears only when the player holds exactly
     * the named alignment, and then returns 1.
     */
    public static int setAwakened(ServerPlayer player, Alignment target, boolean awakened) {
        if (player == null || target == null || target == Alignment.NONE) {
            return 0;
        }
        if (awakened) {
            return forceAwaken(player, target);
        }
        if (alignment(player) != target) {
            return 0;
        }
        clearAwakening(player);
        return 1;
    }

    public static boolean awakeningSystemEnabled(ServerPlayer player) {
        return player != null && player.level().getGameRules()
                .getBoolean(ModGameRules.AWAKENINGS_ENABLED);
    }

    /**
     * Gate for True Hero (hero true) and True Demon Lord (hero false) awakening; a null player is
     * let through.
     */
    public static boolean allowBaseAwakening(ServerPlayer player, boolean hero) {
        if (player == null) {
            return true;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // When blocked, the true flag for the requested path is revoked, the storage marked dirty
        // and the reason shown.
        if (!awakeningSystemEnabled(player) || isAwakened(player)) {
            if (hero) {
                existence.setTrueHero(false);
            } else {
                existence.setTrueDemonLord(false);
            }
            existence.markDirty();
            fail(player, !awakeningSystemEnabled(player)
                    ? "Awakenings are disabled in this world."
                    : "Your cosmic awakening permanently blocks True Hero and True Demon Lord awakening.");
            return false;
        }
        // When allowed, the opposing path is wiped: hero removes the Demon Lord seed and True
        // Demon Lord, and the reverse removes the hero egg and True Hero, so only one path remains
        // open.
        if (hero) {
            existence.setDemonLordSeed(false);
            existence.setTrueDemonLord(false);
        } else {
            existence.setHeroEgg(false);
            existence.setTrueHero(false);
        }
        existence.markDirty();
        return true;
    }

    /**
     * Checks run in this order and the first failure's message is the one shown: world rule, Paid
     * Service, Dokkaebi stage, 7th-stage Transcendent, existing cosmic awakening, then True Hero
     * or True Demon Lord.
     */
    private static boolean baseAwakeningAllowed(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        if (!awakeningSystemEnabled(player)) {
            fail(player, "Awakenings are disabled in this world.");
            return false;
        }
        if (!PaidServiceManager.isActive(player)) {
            fail(player, "Cosmic awakening is unavailable until Paid Service begins.");
            return false;
        }
        if (DokkaebiRace.currentStage(player) != null) {
            fail(player, "Dokkaebis are part of the Bureau and may not awaken as Constellations or Demon Kings.");
            return false;
        }
        if (!TranscendenceManager.canChooseCosmicRace(player)) {
            fail(player, "A 7th-stage Transcendent has passed beyond Constellation and Demon King awakening.");
            return false;
        }
        if (isAwakened(player)) {
            fail(player, "You have already completed a cosmic awakening. Use the Fruit of Good and Evil to change sides.");
            return false;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence.isTrueHero() || existence.isTrueDemonLord()) {
            fail(player, "True Hero and True Demon Lord awakenings permanently block cosmic awakening.");
            return false;
        }
        return true;
    }

    /**
     * State is saved before the helpers below run, because isDemonKing, grade and modifier each
     * read the saved compound afresh.
     */
    private static int awaken(ServerPlayer player, Alignment next) {
        clearBaseAwakeningPaths(player);
        CompoundTag data = persisted(player);
        // Clearing the overrides restarts all requirement progress, including the kill streak, for
        // any later awakening.
        clearProgressOverrides(data);
        data.putString(ALIGNMENT, next.name());
        data.putString(MODIFIER, generateModifier(player, next));
        // The notice starts at HISTORICAL so tick() announces only later grade rises.
        data.putInt(NOTICE_GRADE, Grade.HISTORICAL.level());
        // Records Player-race lineage; evolveSpecialRace may also set it to true for a
        // Transcendent.
        data.putBoolean(AWAKENED_FROM_PLAYER, PlayerRaceStats.isPlayerRace(player));
        // Both modifier-choice flags are cleared so each new awakening gets fresh choices.
        data.remove(MYTHICAL_REROLL);
        data.remove(EARLY_MODIFIER_USED);
        save(player, data);
        if (next == Alignment.DEMON_KING && player.getServer() != null) {
            DemonKingRankData.get(player.getServer()).join(player.getUUID());
        }
        if (player.level().getGameRules()
                .getBoolean(ModGameRules.COSMIC_AWAKENING_STIGMA_OBTAIN)) {
            CosmicStigmaAuthority.grantRandom(player);
        }
        // Resistances, race, aura and legacy keys are handled in this order; the message is built
        // afterwards so it shows the final modifier and rank.
        evolveResistances(player);
        evolveSpecialRace(player, next);
        reconcileAura(player);
        syncLegacyConstellationData(player);
        player.sendSystemMessage(Component.literal("The Star Stream recognizes " + modifier(player) + " as a "
                + (next == Alignment.CONSTELLATION ? "Historical-grade Constellation."
                : "Historical-grade Demon King, rank #" + demonKingRank(player) + ".")).withStyle(gradeColor(player)));
        if (player.level().getGameRules()
                .getBoolean(ModGameRules.HISTORICAL_MODIFIER_CHOICE)) {
            CosmicAwakeningMenus.openModifierForm(player);
        }
        return 1;
    }

    /**
     * Mythical grade always allows a choice; earlier grades allow one only while the
     * HISTORICAL_MODIFIER_CHOICE game rule is on.
     */
    public static boolean canChooseModifier(ServerPlayer player) {
        return isAwakened(player) && (grade(player) == Grade.MYTHICAL
                || player.level().getGameRules()
                .getBoolean(ModGameRules.HISTORICAL_MODIFIER_CHOICE));
    }

    /**
     * Needs strictly more evil than good stories; e.g. 4 evil against 4 good fails, while 5
     * against 4 falls to Demon King.
     */
    public static int convertByMorality(ServerPlayer player) {
        if (!isConstellation(player)) {
            return fail(player, "Only a Constellation can fall through accumulated evil Stories.");
        }
        Requirements requirements = requirements(player);
        if (requirements.evilStories() <= requirements.goodStories()) {
            return fail(player, "Evil Stories must outnumber good Stories before the Star Stream recognizes a fall.");
        }
        return switchAlignment(player, Alignment.DEMON_KING, false);
    }

    public static boolean consumeFruit(ServerPlayer player, InteractionHand hand) {
        if (player == null || !isAwakened(player)) {
            return false;
        }
        // Flips to the other side; unawakened players were already turned away above.
        Alignment next = isConstellation(player) ? Alignment.DEMON_KING : Alignment.CONSTELLATION;
        if (switchAlignment(player, next, true) == 0) {
            return false;
        }
        ItemStack held = player.getItemInHand(hand);
        // One fruit is used only after a successful switch, and not in instant-build mode or when
        // the hand holds some other item.
        if (!player.getAbilities().instabuild && held.is(ModItems.FRUIT_OF_GOOD_AND_EVIL.get())) {
            held.shrink(1);
        }
        return true;
    }

    private static int switchAlignment(ServerPlayer player, Alignment next, boolean fruit) {
        Alignment old = alignment(player);
        // Returns 0 when the player is unawakened or already on the target side.
        if (old == Alignment.NONE || old == next) {
            return 0;
        }
        // Rank membership follows the side: leaving Demon King drops the rank, and becoming one
        // joins the ranking.
        if (player.getServer() != null) {
            DemonKingRankData ranks = DemonKingRankData.get(player.getServer());
            if (old == Alignment.DEMON_KING) {
                ranks.leave(player.getUUID());
            }
            if (next == Alignment.DEMON_KING) {
                ranks.join(player.getUUID());
            }
        }
        CompoundTag data = persisted(player);
        data.putString(ALIGNMENT, next.name());
        // A new random modifier replaces any chosen one; NOTICE_GRADE and the modifier-choice
        // flags are kept.
        data.putString(MODIFIER, generateModifier(player, next));
        save(player, data);
        // Must come after the save, since lineage and aura read the new alignment from the saved
        // compound.
        preparePlayerLineageForManualEvolution(player, next);
        reconcileAura(player);
        syncLegacyConstellationData(player);
        player.sendSystemMessage(Component.literal((fruit ? "The Fruit of Good and Evil" : "Your evil Stories")
                + " rewrote your modifier: " + modifier(player) + ". You are now a " + next.display() + ".")
                .withStyle(gradeColor(player)));
        return 1;
    }

    public static int rerollMythicalModifier(ServerPlayer player) {
        // Always fails with a pointer to the menu and returns 0.
        return fail(player, "Mythical-grade beings choose their modifier directly from the Cosmic Awakening menu.");
    }

    public static int chooseMythicalModifier(ServerPlayer player, String requested) {
        if (!canChooseModifier(player)) {
            return fail(player, "A custom modifier unlocks at Mythical grade.");
        }
        CompoundTag data = persisted(player);
        // One choice before Mythical grade (EARLY_MODIFIER_USED) and a separate one at Mythical
        // grade (MYTHICAL_REROLL).
        String choiceKey = grade(player) == Grade.MYTHICAL ? MYTHICAL_REROLL : EARLY_MODIFIER_USED;
        if (data.getBoolean(choiceKey)) {
            return fail(player, "You already used your modifier choice for this stage.");
        }
        // Trims and collapses whitespace runs before checking; e.g. "  Reader   of  Stars "
        // becomes "Reader of Stars", 15 characters, inside the 3 to 48 range.
        String next = requested == null ? "" : requested.trim().replaceAll("\\s+", " ");
        if (next.length() < 3 || next.length() > 48) {
            return fail(player, "Modifiers must be between 3 and 48 characters.");
        }
        // The section sign is Minecraft's formatting-code prefix, so it is refused along with
        // control characters.
        if (next.indexOf('\u00a7') >= 0 || next.codePoints().anyMatch(Character::isISOControl)) {
            return fail(player, "Modifiers may not contain formatting codes or control characters.");
        }
        // NPC sponsor names are reserved only while the sponsor system is enabled, matching
        // display name or id regardless of case.
        if (NpcSponsorManager.sponsorSystemEnabled(player) && Arrays.stream(NpcConstellation.values())
                .anyMatch(npc -> npc.displayName().equalsIgnoreCase(next)
                        || npc.id().equalsIgnoreCase(next))) {
            return fail(player, "That modifier belongs to an enabled NPC Constellation Sponsor.");
        }
        if (RegressorCommand.isNicknameTaken(player, next)) {
            return fail(player, "Another player already uses that modifier.");
        }
        // Besides the RegressorCommand nickname check, online awakened players are scanned,
        // ignoring case.
        for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) {
            if (other != player && isAwakened(other) && modifier(other).equalsIgnoreCase(next)) {
                return fail(player, "Another player already uses that modifier.");
            }
        }
        // The choice flag is written in the same save as the new modifier, so a choice is spent
        // only when it succeeds.
        data.putString(MODIFIER, next);
        data.putBoolean(choiceKey, true);
        RegressorCommand.registerNickname(player, next);
        save(player, data);
        syncLegacyConstellationData(player);
        player.sendSystemMessage(Component.literal("The Star Stream recognizes your chosen modifier: "
                + next + '.').withStyle(gradeColor(player)));
        return 1;
    }

    public static void tick(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // A Dokkaebi stage voids any cosmic awakening at once.
        if (DokkaebiRace.currentStage(player) != null && isAwakened(player)) {
            clearAwakening(player);
            return;
        }
        if (!isAwakened(player)) {
            return;
        }
        // Aura and legacy keys are re-synced on every tick, so outside changes to skills are
        // corrected.
        reconcileAura(player);
        syncLegacyConstellationData(player);
        Grade reached = grade(player);
        CompoundTag data = persisted(player);
        // The stored notice never drops, so losing and regaining EP does not repeat a message;
        // e.g. stored 1 and reaching 50,000,000 EP gives level 2, announced once.
        int old = Math.max(0, data.getInt(NOTICE_GRADE));
        if (reached.level() > old) {
            data.putInt(NOTICE_GRADE, reached.level());
            save(player, data);
            player.sendSystemMessage(Component.literal("Your cosmic grade advanced to "
                    + reached.display() + '.').withStyle(gradeColor(player)));
        }
        // Rank 0 means missing from the ranking, so a Demon King is added back.
        if (isDemonKing(player) && player.getServer() != null
                && DemonKingRankData.get(player.getServer()).rank(player.getUUID()) == 0) {
            DemonKingRankData.get(player.getServer()).join(player.getUUID());
        }
    }

    /**
     * Removes the alignment and the keys derived from it, the rank and both auras;
     * EARLY_MODIFIER_USED and the progress overrides are kept.
     */
    private static void clearAwakening(ServerPlayer player) {
        CompoundTag data = persisted(player);
        if (player.getServer() != null) {
            DemonKingRankData.get(player.getServer()).leave(player.getUUID());
        }
        data.remove(ALIGNMENT);
        data.remove(MODIFIER);
        data.remove(NOTICE_GRADE);
        data.remove(MYTHICAL_REROLL);
        data.remove(AWAKENED_FROM_PLAYER);
        save(player, data);
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        skills.forgetSkill(ModSkills.CONSTELLATION_AURA.get().getRegistryName());
        skills.forgetSkill(ModSkills.DEMON_KING_AURA.get().getRegistryName());
        skills.markDirty();
    }


    public static void onCharacterReset(ServerPlayer player) {
        if (player == null) {
            return;
        }
        clearAwakening(player);
        // A fresh read is needed: clearAwakening already saved its own copy, and saving an older
        // copy would bring back the removed keys.
        CompoundTag data = persisted(player);
        clearProgressOverrides(data);
        data.remove(EP_BONUS_GUARD);
        data.remove("JeremisCosmicStigmaAuthority");
        data.remove(EARLY_MODIFIER_USED);
        save(player, data);
    }

    public static void recordEligibleKill(ServerPlayer killer, LivingEntity victim) {
        // Ignored for self-kills and before Paid Service starts.
        if (killer == null || victim == null || killer == victim
                || !PaidServiceManager.isActive(killer)) {
            return;
        }
        // Only unawakened players build the streak; a victim with at least 5,000,000 max EP adds
        // one, capped at 5, so 4 becomes 5 and 5 stays 5. Weaker victims leave it unchanged.
        if (!isAwakened(killer) && EnergyHelper.getMaxEP(victim) >= DEMON_KING_VICTIM_EP) {
            CompoundTag data = persisted(killer);
            data.putInt(DEMON_KILL_STREAK, Math.min(DEMON_KING_KILLS,
                    Math.max(0, data.getInt(DEMON_KILL_STREAK)) + 1));
            save(killer, data);
        }
        // Demon King player kills of other Demon King players go to DemonKingRankData; messages
        // are sent only when recordVictory reports a change.
        if (isDemonKing(killer) && victim instanceof ServerPlayer defeated
                && isDemonKing(defeated) && killer.getServer() != null) {
            DemonKingRankData ranks = DemonKingRankData.get(killer.getServer());
            // The rank is read before the victory so the message can show both the old rank and
            // the new one.
            int before = ranks.rank(killer.getUUID());
            if (ranks.recordVictory(killer.getUUID(), defeated.getUUID())) {
                killer.sendSystemMessage(Component.literal("You rose from Demon King rank #" + before
                        + " to #" + ranks.rank(killer.getUUID()) + '.')
                        .withStyle(ChatFormatting.DARK_RED));
                defeated.sendSystemMessage(Component.literal("Your Demon King rank fell to #"
                        + ranks.rank(defeated.getUUID()) + '.').withStyle(ChatFormatting.RED));
            }
        }
    }

    public static void onActualDeath(ServerPlayer player) {
        // Resets the streak only for unawakened players; the write is skipped when it is already
        // zero.
        if (player == null || isAwakened(player)) {
            return;
        }
        CompoundTag data = persisted(player);
        if (data.getInt(DEMON_KILL_STREAK) != 0) {
            data.putInt(DEMON_KILL_STREAK, 0);
            save(player, data);
        }
    }

    public static double epGainMultiplier(ServerPlayer player) {
        return DecimalEpRuleManager.cosmicMultiplier(player);
    }

    /** Only the Scribe of Heaven, when slain as a scenario boss, drops the fruit. */
    public static boolean dropsFruit(LivingEntity victim) {
        // A boss marked by either the per-player or the world scenario manager counts.
        return victim instanceof ConstellationManifestationEntity constellation
                && "scribe_of_heaven".equals(constellation.getConstellationId())
                && (ScenarioManager.isScenarioBoss(victim) || WorldScenarioManager.isScenarioBoss(victim));
    }

    // Physical foreign fragments are spent first; credited progress pays for the rest.
    private static boolean consumeForeignFragments(ServerPlayer player, int amount) {
        PlayerStoryData data = PlayerStoryData.get(player);
        List<PlayerStoryData.FragmentRecord> records = new ArrayList<>(data.fragmentRecords());
        // Lowest grade power first, with story id and owner as tie-breakers, so records are always
        // spent in the same order.
        records.sort(Comparator
                .comparing((PlayerStoryData.FragmentRecord value) -> value.grade().power())
                .thenComparing(value -> value.story().toString())
                .thenComparing(value -> value.originalOwner().toString()));
        // The player's own fragments are never counted or spent.
        int physical = records.stream()
                .filter(record -> !player.getUUID().equals(record.originalOwner()))
                .mapToInt(PlayerStoryData.FragmentRecord::count).sum();
        CompoundTag progress = persisted(player);
        int credited = Math.max(0, progress.getInt(FOREIGN_FRAGMENT_PROGRESS));
        // The two counts are not added; either one alone must cover the cost, just as
        // requirements() takes the larger of them.
        if (Math.max(physical, credited) < amount) {
            return false;
        }
        // Physical fragments cover as much as they can; e.g. a cost of 10 with 4 physical and 12
        // credited removes 4 fragments and charges 6 credits, leaving 6.
        int remaining = Math.min(amount, physical);
        for (PlayerStoryData.FragmentRecord record : records) {
            if (remaining <= 0) {
                break;
            }
            if (player.getUUID().equals(record.originalOwner())) {
                continue;
            }
            int take = Math.min(remaining, record.count());
            // When a removal reports failure, remaining stays unchanged, which makes the check
            // below fail.
            if (take > 0 && data.removeStoryFragments(record.story(), record.originalOwner(), take, true)) {
                remaining -= take;
            }
        }
        int consumedPhysical = Math.min(amount, physical) - remaining;
        int creditedCost = amount - consumedPhysical;
        // Either shortfall returns before data.save() and before the credit write.
        if (remaining > 0 || creditedCost > credited) {
            return false;
        }
        data.save();
        if (creditedCost > 0) {
            progress.putInt(FOREIGN_FRAGMENT_PROGRESS, Math.max(0, credited - creditedCost));
            save(player, progress);
        }
        return true;
    }

    private static void clearProgressOverrides(CompoundTag data) {
        data.remove(COMPLETED_STORY_PROGRESS);
        data.remove(LEGENDARY_STORY_PROGRESS);
        data.remove(MYTHICAL_STORY_PROGRESS);
        data.remove(FOREIGN_FRAGMENT_PROGRESS);
        data.remove(DEMON_KILL_STREAK);
    }

    /**
     * Evolves each Resistance-type resist skill to nullification. Loops over a copy of the learned
     * skills so changes that evolution makes to the storage cannot disturb the loop; a failing
     * skill is skipped so the rest still evolve.
     */
    private static void evolveResistances(ServerPlayer player) {
        List<ManasSkillInstance> owned = new ArrayList<>();
        SkillAPI.getSkillsFrom(player).getLearnedSkills().forEach(owned::add);
        for (ManasSkillInstance instance : owned) {
            if (instance.getSkill() instanceof ResistSkill resistance
                    && resistance.getResistType() == ResistSkill.ResistType.RESISTANCE) {
                try {
                    resistance.evolveToNullification(instance, player);
                } catch (RuntimeException ignored) {
                }
            }
        }
        SkillAPI.getSkillsFrom(player).markDirty();
    }

    /**
     * Transcendents below stage 7 and Player races move to the cosmic Player-race branch for their
     * side and get the lineage flag; 7th-stage Transcendents keep their race. Other races evolve
     * by id path only, so human, vampire and lizardman map to their evolutions and any other race
     * is left alone.
     */
    private static void evolveSpecialRace(ServerPlayer player, Alignment next) {
        ManasRaceInstance current = RaceAPI.getRaceFrom(player).getRace().orElse(null);
        if (current == null) {
            return;
        }
        ResourceLocation id = current.getRaceId();
        if (current.getRace() instanceof TranscendentRace transcendent) {
            if (transcendent.stage().number() >= 7) {
                return;
            }
            CompoundTag data = persisted(player);
            data.putBoolean(AWAKENED_FROM_PLAYER, true);
            save(player, data);
            setRace(player, next == Alignment.CONSTELLATION
                            ? ModRaces.CONSTELLATION.get() : ModRaces.DEMON_KING.get(),
                    "Cosmic awakening ended further Transcendence and changed your Player-race branch.");
            return;
        }
        if (PlayerRaceStats.isPlayerRace(player)) {
            CompoundTag data = persisted(player);
            data.putBoolean(AWAKENED_FROM_PLAYER, true);
            save(player, data);
            setRace(player, next == Alignment.CONSTELLATION
                            ? ModRaces.CONSTELLATION.get() : ModRaces.DEMON_KING.get(),
                    "Cosmic awakening changed your Player-race branch.");
            return;
        }
        ManasRace chosen = switch (id == null ? "" : id.getPath()) {
            case "human" -> TensuraRaces.HUMAN_SAINT.get();
            case "vampire" -> TensuraRaces.VAMPIRE_LORD.get();
            case "lizardman" -> TensuraRaces.TRUE_DRAGONEWT.get();
            default -> null;
        };
        if (chosen != null) {
            setRace(player, chosen, "Cosmic awakening evolved your race.");
        }
    }

    /**
     * Runs on side switches. Lineage counts if it was recorded at awakening or the current race is
     * a Player race, and the flag is then kept set. Only a CosmicPlayerRace whose kind differs
     * from the new side is swapped.
     */
    private static void preparePlayerLineageForManualEvolution(ServerPlayer player, Alignment next) {
        CompoundTag data = persisted(player);
        boolean lineage = data.getBoolean(AWAKENED_FROM_PLAYER)
                || PlayerRaceStats.isPlayerRace(player);
        if (!lineage) {
            return;
        }
        data.putBoolean(AWAKENED_FROM_PLAYER, true);
        save(player, data);
        ManasRaceInstance current = RaceAPI.getRaceFrom(player).getRace().orElse(null);
        if (current == null || !(current.getRace() instanceof CosmicPlayerRace cosmic)) {
            return;
        }
        if (next == Alignment.CONSTELLATION && cosmic.kind() != CosmicPlayerRace.Kind.CONSTELLATION
                || next == Alignment.DEMON_KING && cosmic.kind() != CosmicPlayerRace.Kind.DEMON_KING) {
            setRace(player, next == Alignment.CONSTELLATION
                            ? ModRaces.CONSTELLATION.get() : ModRaces.DEMON_KING.get(),
                    "The Fruit of Good and Evil changed your cosmic Player-race branch.");
        }
    }

    /**
     * Wipes all four base awakening flags: both seeds and both true states.
     */
    private static void clearBaseAwakeningPaths(ServerPlayer player) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setDemonLordSeed(false);
        existence.setTrueDemonLord(false);
        existence.setHeroEgg(false);
        existence.setTrueHero(false);
        existence.markDirty();
    }

    /**
     * markDirty runs only after a successful set; exceptions from the race API are swallowed so
     * awakening goes on without the race change.
     */
    private static void setRace(ServerPlayer player, ManasRace race, String reason) {
        if (race == null) {
            return;
        }
        try {
            if (RaceAPI.getRaceFrom(player).setRace(race, false, Component.literal(reason))) {
                RaceAPI.getRaceFrom(player).markDirty();
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Keeps exactly one aura: the side's own aura is learned if missing and the other side's aura
     * is forgotten.
     */
    private static void reconcileAura(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        ResourceLocation desired = (isDemonKing(player)
                ? ModSkills.DEMON_KING_AURA
                : ModSkills.CONSTELLATION_AURA).get().getRegistryName();
        ResourceLocation other = (isDemonKing(player)
                ? ModSkills.CONSTELLATION_AURA
                : ModSkills.DEMON_KING_AURA).get().getRegistryName();
        if (skills.getSkill(other).isPresent()) {
            skills.forgetSkill(other);
        }
        if (skills.getSkill(desired).isEmpty()) {
            skills.learnSkill(SkillAPI.getSkillRegistry().get(desired));
        }
        skills.markDirty();
    }

    /**
     * Mirrors grade and modifier into legacy keys; the numeric ranks are Grade.level() values, so
     * NARRATIVE writes 2.
     */
    private static void syncLegacyConstellationData(ServerPlayer player) {
        CompoundTag data = persisted(player);
        int grade = gradeLevel(player);
        data.putInt("JeremisConstellationUnlockedRank", grade);
        data.putInt("JeremisConstellationNoticeRank", grade);
        String displayRank = switch (grade(player)) {
            case HISTORICAL -> "historical-grade";
            case NARRATIVE -> "narrative-grade";
            case MYTHICAL -> "mythical-grade";
            default -> "none";
        };
        data.putString("JeremisConstellationDisplayRank", displayRank);
        data.putString("JeremisConstellationNickname", modifier(player));
        data.putInt("JeremisConstellationNicknameRank", Integer.MAX_VALUE);
        save(player, data);
    }

    /**
     * The low 32 bits of salt pick the prefix and the high 32 bits the suffix; floorMod keeps each
     * index non-negative even when the int is negative. The sigil runs 0 to 9999 and is
     * zero-padded, so 42 gives "Witness of the Starlit Archive [0042]".
     */
    private static String generateModifier(ServerPlayer player, Alignment alignment) {
        long salt = player.getRandom().nextLong() ^ player.getUUID().getMostSignificantBits()
                ^ player.level().getGameTime();
        String[] prefix = alignment == Alignment.DEMON_KING ? DEMON_PREFIX : CONSTELLATION_PREFIX;
        String[] suffix = alignment == Alignment.DEMON_KING ? DEMON_SUFFIX : CONSTELLATION_SUFFIX;
        int first = Math.floorMod((int) salt, prefix.length);
        int second = Math.floorMod((int) (salt >>> 32), suffix.length);
        int sigil = Math.floorMod(player.getUUID().hashCode() ^ (int) salt, 10_000);
        return prefix[first] + ' ' + suffix[second] + " [" + String.format(Locale.ROOT, "%04d", sigil) + ']';
    }

    /**
     * Returns a copy, or a new compound when none is stored, so edits have no effect until they
     * are passed to save().
     */
    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        return root.contains(PLAYER_PERSISTED, Tag.TAG_COMPOUND)
                ? root.getCompound(PLAYER_PERSISTED).copy() : new CompoundTag();
    }

    /**
     * Replaces the whole compound, so a copy read earlier and saved later overwrites keys that
     * were saved in between.
     */
    private static void save(ServerPlayer player, CompoundTag data) {
        player.getPersistentData().put(PLAYER_PERSISTED, data);
    }

    /**
     * Shows the message on the action bar and returns 0 so callers can return its result directly;
     * a null player just yields 0.
     */
    private static int fail(ServerPlayer player, String message) {
        if (player != null) {
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
        }
        return 0;
    }
}
