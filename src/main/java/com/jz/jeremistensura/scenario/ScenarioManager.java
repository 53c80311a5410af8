package com.jz.jeremistensura.scenario;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Personal scenarios: offers, acceptance, progress, payout and penalties. */
public final class ScenarioManager {
    private ScenarioManager() {
    }

    public static void init() { } // pending

    public static List<Scenario> scenarios(ServerPlayer player) { return List.of(); } // pending

    public static int offer(ServerPlayer sponsor, ServerPlayer target, Scenario scenario) { return 0; } // pending

    public static int accept(ServerPlayer player, String id) { return 0; } // pending

    public static int decline(ServerPlayer player, String id) { return 0; } // pending

    public static int cancelByPlayer(ServerPlayer player, String id) { return 0; } // pending

    public static int activeCount(ServerPlayer player) { return 0; } // pending

    public static int activeLimit(ServerPlayer player) { return 0; } // pending

    public static boolean hasActiveScenario(ServerPlayer player) { return false; } // pending

    public static boolean isScenarioBoss(LivingEntity entity) { return false; } // pending

    public static String objectiveDescription(Scenario scenario) { return ""; } // pending

    public static String rewardDescription(Scenario scenario) { return ""; } // pending

    public static String penaltyDescription(Scenario scenario) { return ""; } // pending

    public static String fundingDescription(ServerPlayer sponsor, Scenario scenario) { return ""; } // pending
}
