package com.jz.jeremistensura.scenario;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The sponsor's scenario editor state, one draft per sponsor and target. */
public final class ScenarioDrafts {
    private ScenarioDrafts() {
    }

    public static Draft get(ServerPlayer sponsor, UUID target) { return null; } // pending

    public static void clear(ServerPlayer sponsor) { } // pending

    public static Scenario build(ServerPlayer sponsor, ServerPlayer target) { return null; } // pending

    public static void cycleType(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleObjective(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleTarget(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleAmount(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleTime(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleDifficulty(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleRewardType(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleRewardTarget(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleRewardAmount(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleDuration(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleCollectionDisposition(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cyclePenaltyType(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cyclePenaltyTarget(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cyclePenaltyAmount(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleStages(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleLives(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleLockedAbility(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleLockedCategory(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleBoundaryMode(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleBoundaryMob(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void cycleBoundaryMobCount(ServerPlayer sponsor, ServerPlayer target, int delta) { } // pending

    public static void toggleHidden(ServerPlayer sponsor, ServerPlayer target) { } // pending

    public static void toggleRepeatable(ServerPlayer sponsor, ServerPlayer target) { } // pending

    public static void toggleParty(ServerPlayer sponsor, ServerPlayer target) { } // pending

    public static void toggleSurviveAfterDeath(ServerPlayer sponsor, ServerPlayer target) { } // pending

    public static void captureBoundaryCorner(ServerPlayer sponsor, ServerPlayer target, boolean second) { } // pending

    public static void setExactNumbers(ServerPlayer sponsor, ServerPlayer target, double amount, long seconds,
                                       double reward, double penalty, int lives) { } // pending

    public static void setRewardItem(ServerPlayer sponsor, ServerPlayer target, ItemStack stack) { } // pending

    public static void loadTemplate(ServerPlayer sponsor, ServerPlayer target, Draft template) { } // pending

    public static double selectedAmount(Draft draft) { return 0.0D; } // pending

    public static long selectedTime(Draft draft) { return 0L; } // pending

    public static double selectedRewardAmount(Draft draft) { return 0.0D; } // pending

    public static double selectedPenaltyAmount(Draft draft) { return 0.0D; } // pending

    public static final class Draft {
        public Scenario.Type type;
        public String target;
        public int difficultyIndex;
        public boolean hidden;
        public Scenario.RewardType rewardType;
        public String rewardTarget;
        public Scenario.DurationType durationType;
        public Scenario.CollectionDisposition collectionDisposition;
        public Scenario.PenaltyType penaltyType;
        public String penaltyTarget;
        public boolean repeatable;
        public int stages;
        public boolean party;
        public boolean surviveAfterDeath;
        public int lives;
        public String lockedAbility;
        public String lockedCategory;
        public Scenario.BoundaryMode boundaryMode;
        public String boundaryMob;
        public int boundaryMobCount;
        public double exactAmount;
        public long exactTimeTicks;
        public double exactRewardAmount;
        public double exactPenaltyAmount;

        public String objective() { return ""; } // pending
    }
}
