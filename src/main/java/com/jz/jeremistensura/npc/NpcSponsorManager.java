package com.jz.jeremistensura.npc;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class NpcSponsorManager {
    private NpcSponsorManager() {
    }

    public static boolean sponsorSystemEnabled(ServerPlayer player) { return false; } // pending

    public static Optional<NpcConstellation> sponsor(ServerPlayer player) { return Optional.empty(); } // pending

    public static boolean hasSponsor(ServerPlayer player) { return false; } // pending

    public static int status(ServerPlayer player) { return 0; } // pending

    public static int listOffers(ServerPlayer player) { return 0; } // pending

    public static CompletableFuture<Suggestions> suggestPending(ServerPlayer player, SuggestionsBuilder builder) { return builder.buildFuture(); } // pending

    public static int viewOffer(ServerPlayer player, String constellation) { return 0; } // pending

    public static int acceptOffer(ServerPlayer player, String constellation) { return 0; } // pending

    public static int declineOffer(ServerPlayer player, String constellation) { return 0; } // pending

    public static int favor(ServerPlayer player) { return 0; } // pending

    public static void setFavor(ServerPlayer player, int amount, boolean admin) { } // pending

    public static void addFavor(ServerPlayer player, int amount, boolean admin) { } // pending

    public static int requestFavor(ServerPlayer player, String kind) { return 0; } // pending

    public static boolean hasScenario(ServerPlayer player) { return false; } // pending

    public static boolean isActiveScenario(ServerPlayer player) { return false; } // pending

    public static int viewScenario(ServerPlayer player) { return 0; } // pending

    public static int acceptScenario(ServerPlayer player) { return 0; } // pending

    public static int declineScenario(ServerPlayer player) { return 0; } // pending

    public static int cancelScenarioByPlayer(ServerPlayer player) { return 0; } // pending

    public static int requestScenario(ServerPlayer player, String difficulty, String reward) { return 0; } // pending

    public static CompletableFuture<Suggestions> suggestRewards(ServerPlayer player, SuggestionsBuilder builder) { return builder.buildFuture(); } // pending

    public static int giveScenario(ServerPlayer player, String difficulty) { return 0; } // pending

    public static int completedScenarios(ServerPlayer player) { return 0; } // pending

    public static int completedNarrativeScenarios(ServerPlayer player) { return 0; } // pending

    public static int completedMythicalScenarios(ServerPlayer player) { return 0; } // pending

    public static int setScenarioCount(ServerPlayer player, String type, int amount, boolean add) { return 0; } // pending

    public static int scenarioCooldownSeconds(MinecraftServer server) { return 0; } // pending

    public static int setScenarioCooldown(MinecraftServer server, int seconds) { return 0; } // pending

    public static int resetScenarioCooldown(MinecraftServer server) { return 0; } // pending

    public static int requestCooldownSeconds(MinecraftServer server) { return 0; } // pending

    public static int setRequestCooldown(MinecraftServer server, int seconds) { return 0; } // pending

    public static int resetRequestCooldown(MinecraftServer server) { return 0; } // pending

    public static int adminKit(ServerPlayer player, String constellation) { return 0; } // pending

    public static int adminAssign(ServerPlayer player, String constellation) { return 0; } // pending

    public static int reset(ServerPlayer player) { return 0; } // pending
}
