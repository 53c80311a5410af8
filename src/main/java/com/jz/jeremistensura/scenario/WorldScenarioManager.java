package com.jz.jeremistensura.scenario;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class WorldScenarioManager {
    private WorldScenarioManager() {
    }

    public static void tick(MinecraftServer server) { } // pending

    public static boolean isOffering(MinecraftServer server) { return false; } // pending

    public static boolean isActiveParticipant(ServerPlayer player) { return false; } // pending

    public static int accept(ServerPlayer player) { return 0; } // pending

    public static int decline(ServerPlayer player) { return 0; } // pending

    public static int cancelForPlayer(ServerPlayer player) { return 0; } // pending

    public static int status(ServerPlayer player) { return 0; } // pending

    public static int openScenarioCard(ServerPlayer player) { return 0; } // pending

    public static String describeChallenge(MinecraftServer server, String grade, String selection) { return ""; } // pending

    public static boolean isScenarioBoss(LivingEntity entity) { return false; } // pending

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

        public static Optional<Grade> parse(String raw) { return Optional.empty(); } // pending
    }
}
