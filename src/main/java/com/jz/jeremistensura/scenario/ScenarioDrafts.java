/*
 * Keeps in-memory scenario drafts, one per sponsor and target, and turns them into Scenario
 * objects. Each editor action calls get, which creates a default Draft on first use. A cycle,
 * toggle or set method then changes one field, often resetting the fields that depend on it.
 * Numeric choices come either from a preset table chosen by index or from an exact typed value,
 * and the selected* methods prefer the exact value whenever it is above zero. build copies a draft
 * into a new Scenario without changing it, and Draft save, load and copy go through Scenario's
 * field serialisation.
 */
package com.jz.jeremistensura.scenario;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The sponsor's scenario editor state, one draft per sponsor and target. */
public final class ScenarioDrafts {
    /**
     * Outer key is the sponsor's UUID and inner key the target's UUID. The map lives only in this
     * static field, and nothing in this class writes it to disk.
     */
    private static final Map<UUID, Map<UUID, Draft>> DRAFTS = new HashMap<>();
    private static final double[] AMOUNTS = {1, 3, 5, 10, 20, 50, 100};
    /**
     * Preset time limits in ticks, using the same 20 ticks per second as setExactNumbers: 6,000 is
     * 5 minutes and 72,000 is 1 hour. Index 0 is the default.
     */
    private static final long[] TIMES = {0L, 6_000L, 12_000L, 36_000L, 72_000L};
    private static final double[] REWARD_AMOUNTS = {1, 10, 50, 100, 500, 1_000};
    private static final double[] PENALTY_AMOUNTS = {100, 600, 1_200, 6_000};
    /**
     * The empty string comes first, so a new draft locks no category and cycling can return to
     * "none".
     */
    private static final List<String> LOCKED_CATEGORIES = List.of("", "Skills", "Magic", "Battlewill", "Resistance", "flight");
    static final double MAX_AMOUNT = 10_000.0D;
    /**
     * Seven days in seconds (604,800); setExactNumbers converts it to ticks.
     */
    static final long MAX_SECONDS = 7L * 24L * 3600L;
    static final double MAX_REWARD = 1_000_000_000.0D;
    static final int MAX_LIVES = 99;

    private ScenarioDrafts() {
    }

    /**
     * Creates both map levels on demand, so it never returns null. The Draft it returns is the
     * live object stored in the map, so edits to it last between calls.
     */
    public static Draft get(ServerPlayer sponsor, UUID target) {
        return DRAFTS.computeIfAbsent(sponsor.getUUID(), id -> new HashMap<>()).computeIfAbsent(target, id -> new Draft());
    }

    private static Draft get(ServerPlayer sponsor, ServerPlayer target) {
        return get(sponsor, target.getUUID());
    }

    /**
     * Drops the sponsor's drafts for every target at once.
     */
    public static void clear(ServerPlayer sponsor) {
        DRAFTS.remove(sponsor.getUUID());
    }

    /** The scenario the draft describes; nothing is escrowed here (the editor calls this on every render). */
    public static Scenario build(ServerPlayer sponsor, ServerPlayer target) {
        // Going through get means a preview for an untouched pair also creates and stores a
        // default draft.
        Draft d = get(sponsor, target);
        Scenario s = new Scenario();
        s.sponsor = sponsor.getUUID();
        s.sponsorName = sponsor.getGameProfile().getName();
        s.incarnation = target.getUUID();
        s.type = d.type;
        s.objective = d.objective();
        // The target is kept only for objectives ending in "_target". A leftover target under
        // kill_any_monster therefore becomes "".
        s.target = d.objective().endsWith("_target") ? d.target : "";
        s.amount = selectedAmount(d);
        s.timeLimitTicks = selectedTime(d);
        // Depends on difficultyIndex being a valid position in Difficulty.values(), which
        // cycleDifficulty's floorMod maintains.
        s.difficulty = Scenario.Difficulty.values()[d.difficultyIndex];
        s.hidden = d.hidden;
        s.rewardType = d.rewardType;
        s.rewardTarget = d.rewardTarget;
        s.rewardAmount = selectedRewardAmount(d);
        if (d.rewardType == Scenario.RewardType.ITEM && !d.rewardItem.isEmpty()) {
            // The stack count comes from the selected reward amount, cast to int and raised to at
            // least 1. For example, preset index 1 gives a stack of 10.
            s.rewardItem = d.rewardItem.copyWithCount((int) Math.max(1, s.rewardAmount));
        }
        s.durationType = d.durationType;
        s.collectionDisposition = d.collectionDisposition;
        s.penaltyType = d.penaltyType;
        s.penaltyTarget = d.penaltyTarget;
        s.penaltyAmount = selectedPenaltyAmount(d);
        s.repeatable = d.repeatable;
        s.stages = d.stages;
        s.party = d.party;
        s.surviveAfterDeath = d.surviveAfterDeath;
        s.lives = d.lives;
        s.lockedAbility = d.lockedAbility;
        s.lockedCategory = d.lockedCategory;
        s.boundaryMode = d.boundaryMode;
        s.boundaryDimension = d.boundaryDimension;
        s.boundaryFirst = d.boundaryFirst;
        s.boundarySecond = d.boundarySecond;
        s.boundaryMob = d.boundaryMob;
        s.boundaryMobCount = d.boundaryMobCount;
        return s;
    }

    public static void cycleType(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // The old objective index and target may not fit the new type's objective list or
        // registry, so both are reset.
        d.type = next(Scenario.Type.values(), d.type, delta);
        d.objectiveIndex = 0;
        d.target = "";
    }

    public static void cycleObjective(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // floorMod wraps in both directions. For example, under KILL (two objectives), index 0
        // with delta -1 gives floorMod(-1, 2) = 1.
        d.objectiveIndex = Math.floorMod(d.objectiveIndex + delta, d.objectives().size());
    }

    public static void cycleTarget(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // For KILL the options are every entity type id. Otherwise they are every item id except
        // air. The list is rebuilt and sorted on every call, so stepping follows alphabetical
        // order.
        d.target = next(d.type == Scenario.Type.KILL ? keys(BuiltInRegistries.ENTITY_TYPE.keySet(), id -> true) : keys(BuiltInRegistries.ITEM.keySet(), id -> !id.equals(BuiltInRegistries.ITEM.getKey(Items.AIR))), d.target, delta);
    }

    public static void cycleAmount(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.amountIndex = Math.floorMod(d.amountIndex + delta, AMOUNTS.length);
        // The exact value is cleared because selectedAmount prefers any exact value above zero,
        // and a preset the sponsor just picked would otherwise stay hidden.
        d.exactAmount = 0.0D;
    }

    public static void cycleTime(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.timeIndex = Math.floorMod(d.timeIndex + delta, TIMES.length);
        d.exactTimeTicks = 0L;
    }

    public static void cycleDifficulty(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.difficultyIndex = Math.floorMod(d.difficultyIndex + delta, Scenario.Difficulty.values().length);
    }

    public static void cycleRewardType(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.rewardType = next(Scenario.RewardType.values(), d.rewardType, delta);
        d.rewardTarget = "";
        d.rewardItem = ItemStack.EMPTY;
    }

    public static void cycleRewardTarget(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // Only EFFECT and SKILL have real choices. Every other reward type gets the single option
        // "", so the target stays empty. SKILL offers the sponsor's own learned skills.
        List<String> options = switch (d.rewardType) {
            case EFFECT -> effects(MobEffectCategory.BENEFICIAL);
            case SKILL -> skills(sponsor);
            default -> List.of("");
        };
        d.rewardTarget = next(options, d.rewardTarget, delta);
    }

    public static void cycleRewardAmount(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.rewardAmountIndex = Math.floorMod(d.rewardAmountIndex + delta, REWARD_AMOUNTS.length);
        d.exactRewardAmount = 0.0D;
    }

    public static void cycleDuration(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.durationType = next(Scenario.DurationType.values(), d.durationType, delta);
    }

    public static void cycleCollectionDisposition(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.collectionDisposition = next(Scenario.CollectionDisposition.values(), d.collectionDisposition, delta);
    }

    public static void cyclePenaltyType(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.penaltyType = next(Scenario.PenaltyType.values(), d.penaltyType, delta);
        d.penaltyTarget = "";
    }

    public static void cyclePenaltyTarget(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // Only an EFFECT penalty offers targets, and those are the harmful effects. Any other type
        // pins the target to "".
        d.penaltyTarget = next(d.penaltyType == Scenario.PenaltyType.EFFECT ? effects(MobEffectCategory.HARMFUL) : List.of(""), d.penaltyTarget, delta);
    }

    public static void cyclePenaltyAmount(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.penaltyAmountIndex = Math.floorMod(d.penaltyAmountIndex + delta, PENALTY_AMOUNTS.length);
        // Clears the typed penalty so the chosen preset applies, as in cycleAmount.
        d.exactPenaltyAmount = 0.0D;
    }

    public static void cycleStages(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // Stages cycle through 1 to 5 by shifting to a 0-based value and back. For example, 5 with
        // delta +1 gives floorMod(5, 5) + 1 = 1, and 1 with delta -1 gives floorMod(-1, 5) + 1 =
        // 5.
        d.stages = Math.floorMod(d.stages - 1 + delta, 5) + 1;
    }

    public static void cycleLives(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // A typed value can reach 99, so it is first capped at 5 to bring it back onto the 1 to 5
        // cycle. For example, 12 with delta +1 gives min(12, 5) = 5, then floorMod(5, 5) + 1 = 1.
        d.lives = Math.floorMod(Math.min(d.lives, 5) - 1 + delta, 5) + 1;
    }

    public static void cycleLockedAbility(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        List<String> options = new ArrayList<>(List.of(""));
        // The leading "" means no lock. The other options are the target's learned skills, not the
        // sponsor's.
        options.addAll(skills(target));
        d.lockedAbility = next(options, d.lockedAbility, delta);
    }

    public static void cycleLockedCategory(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.lockedCategory = next(LOCKED_CATEGORIES, d.lockedCategory, delta);
    }

    public static void cycleBoundaryMode(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        d.boundaryMode = next(Scenario.BoundaryMode.values(), d.boundaryMode, delta);
    }

    public static void cycleBoundaryMob(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        List<String> options = new ArrayList<>(List.of(""));
        // Offers "no mob" plus every entity type whose category is MONSTER, sorted by id.
        options.addAll(keys(BuiltInRegistries.ENTITY_TYPE.keySet(), id -> BuiltInRegistries.ENTITY_TYPE.get(id).getCategory() == MobCategory.MONSTER));
        d.boundaryMob = next(options, d.boundaryMob, delta);
    }

    public static void cycleBoundaryMobCount(ServerPlayer sponsor, ServerPlayer target, int delta) {
        Draft d = get(sponsor, target);
        // The count cycles through 0 to 16, so 16 with delta +1 wraps to 0.
        d.boundaryMobCount = Math.floorMod(d.boundaryMobCount + delta, 17);
    }

    public static void toggleHidden(ServerPlayer sponsor, ServerPlayer target) {
        get(sponsor, target).hidden ^= true;
    }

    public static void toggleRepeatable(ServerPlayer sponsor, ServerPlayer target) {
        get(sponsor, target).repeatable ^= true;
    }

    public static void toggleParty(ServerPlayer sponsor, ServerPlayer target) {
        get(sponsor, target).party ^= true;
    }

    public static void toggleSurviveAfterDeath(ServerPlayer sponsor, ServerPlayer target) {
        get(sponsor, target).surviveAfterDeath ^= true;
    }

    public static void captureBoundaryCorner(ServerPlayer sponsor, ServerPlayer target, boolean second) {
        Draft d = get(sponsor, target);
        String dimension = sponsor.level().dimension().location().toString();
        // Both corners are cleared on a dimension change, so a stored pair never mixes positions
        // from two dimensions.
        if (!dimension.equals(d.boundaryDimension)) {
            d.boundaryFirst = null;
            d.boundarySecond = null;
        }
        d.boundaryDimension = dimension;
        // The block the sponsor stands on becomes the chosen corner. The other corner is left as
        // it was.
        if (second) d.boundarySecond = sponsor.blockPosition(); else d.boundaryFirst = sponsor.blockPosition();
    }

    /** Numbers typed in the editor; the client sends them unchecked. Zero amounts fall back to the cycled preset. */
    public static void setExactNumbers(ServerPlayer sponsor, ServerPlayer target, double amount, long seconds,
                                       double reward, double penalty, int lives) {
        // Each value is floored, NaN becomes 0, and the result is held in [0, max]. For example,
        // 12.7 gives 12, and -5 gives 0, which falls back to the preset.
        Draft d = get(sponsor, target);
        d.exactAmount = clamp(Math.floor(amount), MAX_AMOUNT);
        // Seconds are clamped to 0 through MAX_SECONDS and then converted to ticks. For example,
        // 90 gives 1,800 ticks, and 1,000,000 is cut to 604,800 and gives 12,096,000 ticks.
        d.exactTimeTicks = Math.max(0L, Math.min(MAX_SECONDS, seconds)) * 20L;
        d.exactRewardAmount = clamp(Math.floor(reward), MAX_REWARD);
        d.exactPenaltyAmount = clamp(Math.floor(penalty), MAX_REWARD);
        // Lives have no preset fallback, so 0 or any negative input becomes 1 and anything above
        // 99 becomes 99.
        d.lives = Math.max(1, Math.min(MAX_LIVES, lives));
    }

    public static void setRewardItem(ServerPlayer sponsor, ServerPlayer target, ItemStack stack) {
        Draft d = get(sponsor, target);
        // The stack is copied so later changes to the caller's stack do not reach the draft. Its
        // count becomes the exact reward amount, which lets build's copyWithCount reproduce it.
        // rewardType is left unchanged.
        d.rewardItem = stack.copy();
        d.rewardTarget = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        d.exactRewardAmount = stack.getCount();
    }

    public static void loadTemplate(ServerPlayer sponsor, ServerPlayer target, Draft template) {
        // Stores a save/load copy, so later edits never touch the template. Any draft already held
        // for that target is replaced.
        DRAFTS.computeIfAbsent(sponsor.getUUID(), id -> new HashMap<>()).put(target.getUUID(), template.copy());
    }

    public static double selectedAmount(Draft draft) {
        // For example, with exactAmount 0 and amountIndex 3, the result is the preset 10. With
        // exactAmount 25, the result is 25.
        return draft.exactAmount > 0.0D ? draft.exactAmount : AMOUNTS[draft.amountIndex];
    }

    public static long selectedTime(Draft draft) {
        return draft.exactTimeTicks > 0L ? draft.exactTimeTicks : TIMES[draft.timeIndex];
    }

    public static double selectedRewardAmount(Draft draft) {
        return draft.exactRewardAmount > 0.0D ? draft.exactRewardAmount : REWARD_AMOUNTS[draft.rewardAmountIndex];
    }

    public static double selectedPenaltyAmount(Draft draft) {
        return draft.exactPenaltyAmount > 0.0D ? draft.exactPenaltyAmount : PENALTY_AMOUNTS[draft.penaltyAmountIndex];
    }

    private static double clamp(double value, double max) {
        // NaN is checked first because Math.min and Math.max would carry it through.
        return Double.isNaN(value) ? 0.0D : Math.max(0.0D, Math.min(max, value));
    }

    private static <T> T next(T[] values, T current, int delta) {
        return next(List.of(values), current, delta);
    }

    private static <T> T next(List<T> values, T current, int delta) {
        int index = values.indexOf(current);
        // A current value not in the list has index -1, so delta +1 lands on the first element.
        // Steps wrap at both ends through floorMod. For example, with 4 values, index 3 and delta
        // +1 give 0.
        return values.get(Math.floorMod((index < 0 && delta > 0 ? -1 : index) + delta, values.size()));
    }

    private static List<String> keys(Iterable<ResourceLocation> ids, Predicate<ResourceLocation> filter) {
        List<String> out = new ArrayList<>();
        for (ResourceLocation id : ids) if (filter.test(id)) out.add(id.toString());
        // Passing null sorts by natural String order, which keeps cycling alphabetical and
        // repeatable.
        out.sort(null);
        return out;
    }


    private static List<String> effects(MobEffectCategory category) {
        // Filters effect ids by the given category, either beneficial for rewards or harmful for
        // penalties.
        return keys(BuiltInRegistries.MOB_EFFECT.keySet(), id -> BuiltInRegistries.MOB_EFFECT.get(id).getCategory() == category);
    }

    private static List<String> skills(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) out.add(instance.getSkillId().toString());
        out.sort(null);
        // Falls back to [""] so callers always get at least one option to cycle through.
        return out.isEmpty() ? List.of("") : out;
    }

    public static final class Draft {
        /**
         * Objective ids per type, in cycling order. Only KILL and COLLECT have entries.
         */
        private static final Map<Scenario.Type, List<String>> OBJECTIVES = Map.of(
                Scenario.Type.KILL, List.of("kill_target", "kill_any_monster"),
                Scenario.Type.COLLECT, List.of("collect_target"));

        public Scenario.Type type = Scenario.Type.KILL;
        public int objectiveIndex;
        public String target = "";
        public int amountIndex;
        public int timeIndex;
        public int difficultyIndex;
        public boolean hidden;
        public Scenario.RewardType rewardType = Scenario.RewardType.COINS;
        public String rewardTarget = "";
        public ItemStack rewardItem = ItemStack.EMPTY;
        public int rewardAmountIndex;
        public Scenario.DurationType durationType = Scenario.DurationType.PERMANENT;
        public Scenario.CollectionDisposition collectionDisposition = Scenario.CollectionDisposition.KEEP;
        public Scenario.PenaltyType penaltyType = Scenario.PenaltyType.NONE;
        public String penaltyTarget = "";
        public int penaltyAmountIndex;
        public boolean repeatable;
        public int stages = 1;
        public boolean party;
        public boolean surviveAfterDeath;
        public int lives = 1;
        public String lockedAbility = "";
        public String lockedCategory = "";
        public Scenario.BoundaryMode boundaryMode = Scenario.BoundaryMode.NONE;
        public String boundaryDimension = "";
        public BlockPos boundaryFirst;
        public BlockPos boundarySecond;
        public String boundaryMob = "";
        public int boundaryMobCount;
        /**
         * The exact* fields hold typed values, and 0 means "use the preset at the matching index".
         */
        public double exactAmount;
        public long exactTimeTicks;
        public double exactRewardAmount;
        public double exactPenaltyAmount;

        private List<String> objectives() {
            return OBJECTIVES.get(type);
        }

        public String objective() {
            // floorMod keeps even an out-of-range stored index inside the list. For example, index
            // 3 with two objectives picks entry 1.
            return objectives().get(Math.floorMod(objectiveIndex, objectives().size()));
        }

        public CompoundTag save() {
            return Scenario.saveFields(this);
        }

        public static Draft load(CompoundTag tag) {
            return Scenario.loadFields(new Draft(), tag);
        }

        public Draft copy() {
            // A round trip through NBT gives a copy that shares no mutable field objects with this
            // draft.
            return load(save());
        }
    }
}
