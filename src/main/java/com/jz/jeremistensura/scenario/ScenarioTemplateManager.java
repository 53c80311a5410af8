package com.jz.jeremistensura.scenario;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The sponsor's Quest Log: saved, independent copies of scenario drafts. */
public final class ScenarioTemplateManager {
    private ScenarioTemplateManager() {
    }

    public static List<Template> all(ServerPlayer sponsor) { return List.of(); } // pending

    public static Template find(ServerPlayer sponsor, String idPrefix) { return null; } // pending

    public static void delete(ServerPlayer sponsor, String idPrefix) { } // pending

    public static void remember(ServerPlayer sponsor, ScenarioDrafts.Draft draft) { } // pending

    public record Template(UUID id, String name, ScenarioDrafts.Draft draft) {
    }
}
