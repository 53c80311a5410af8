/*
 * Builds the Cosmic Awakening page of the hub menu and routes its "cosmic|" actions. Players with
 * a Dokkaebi stage are sent to the player hub instead. Awakened players see their alignment,
 * grade, modifier and EP multiplier. Others see progress toward the requirements, plus two awaken
 * entries that carry a real action only when every condition holds. The modifier form opens a menu
 * with context "cosmic_modifier", and submitModifier accepts text only while that menu is open.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.race.DokkaebiRace;
import com.jz.jeremistensura.race.TranscendenceManager;
import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.rule.DecimalEpRuleManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class CosmicAwakeningMenus {
    private CosmicAwakeningMenus() {
    }

    public static void open(ServerPlayer player) {
        // Any non-null Dokkaebi stage replaces this page with the player hub.
        if (DokkaebiRace.currentStage(player) != null) {
            HubMenus.openPlayer(player);
            return;
        }
        // Requirements are fetched for awakened players too, because the fall entry shows their
        // evil and good story counts.
        CosmicAwakeningManager.Requirements req = CosmicAwakeningManager.requirements(player);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        if (CosmicAwakeningManager.isAwakened(player)) {
            entries.add(info("Alignment", CosmicAwakeningManager.alignment(player).display()));
            entries.add(info("Grade", CosmicAwakeningManager.gradeName(player)));
            entries.add(info("Modifier", CosmicAwakeningManager.modifier(player)));
            if (CosmicAwakeningManager.isDemonKing(player))
                entries.add(info("Demon King Rank", "#" + CosmicAwakeningManager.demonKingRank(player)));
            // The multiplier comes from the server gamerule and is shown formatted, followed by
            // "x".
            double multiplier = DecimalEpRuleManager.cosmicMultiplier(player);
            entries.add(info("EP gain", DecimalEpRuleManager.format(multiplier) + "x ordinary EP gain (server gamerule)"));
            // The Choose Modifier entry is listed only while CosmicAwakeningManager still allows a
            // choice.
            if (CosmicAwakeningManager.canChooseModifier(player))
                entries.add(entry("Choose Modifier", "Type your own modifier; available once per character.", "cosmic|modifier_form", "minecraft:name_tag"));
            // The fall entry is offered only to Constellations.
            if (CosmicAwakeningManager.isConstellation(player))
                entries.add(entry("Fall through Evil Stories", req.evilStories() + " evil / " + req.goodStories() + " good — evil must be greater", "cosmic|fall", "minecraft:wither_rose"));
            entries.add(info("Changing sides", "Use a Fruit of Good and Evil. A new modifier is generated."));
        } else {
            boolean enabled = CosmicAwakeningManager.awakeningSystemEnabled(player);
            // A player counts as final-transcendent whenever TranscendenceManager refuses a cosmic
            // race choice.
            boolean finalTranscendent = !TranscendenceManager.canChooseCosmicRace(player);
            if (!enabled) entries.add(info("Awakenings", "DISABLED in this world"));
            if (finalTranscendent) entries.add(info("Transcendence", "Stage 7 is final; cosmic awakening is permanently unavailable."));
            entries.add(info("Completed Stories", req.completedStories() + " / 10"));
            entries.add(info("High-grade Stories", req.mythicalStories() + " Mythical / " + req.legendaryStories() + " Legendary (need 1 Mythical or 5 Legendary)"));
            entries.add(info("Foreign Story Fragments", req.foreignFragments() + " held"));
            entries.add(info("EP", Math.round(req.ep()) + " / 7,500,000 for Demon King"));
            entries.add(info("Uninterrupted 5M-EP kills", req.demonKingKills() + " / 5 (actual death resets this only)"));
            // The detail text is picked in this order: READY, then the transcendence block, then
            // incomplete requirements, then disabled awakenings. For example, with enabled false
            // and finalTranscendent false, it shows "Blocked by awakeningsEnabled" with the action
            // "noop".
            entries.add(entry("Awaken as Constellation", enabled && !finalTranscendent && req.constellationReady() ? "READY — consumes 10 foreign fragments" : finalTranscendent ? "Blocked by 7th-stage Transcendence" : enabled ? "Requirements incomplete" : "Blocked by awakeningsEnabled", enabled && !finalTranscendent && req.constellationReady() ? "cosmic|awaken_constellation" : "noop", "minecraft:end_crystal"));
            // Same rules as the Constellation entry, but it checks demonKingReady and mentions 25
            // fragments.
            entries.add(entry("Awaken as Demon King", enabled && !finalTranscendent && req.demonKingReady() ? "READY — consumes 25 foreign fragments" : finalTranscendent ? "Blocked by 7th-stage Transcendence" : enabled ? "Requirements incomplete" : "Blocked by awakeningsEnabled", enabled && !finalTranscendent && req.demonKingReady() ? "cosmic|awaken_demon_king" : "noop", "minecraft:wither_skeleton_skull"));
        }
        // Return to the hub root is always the last entry on both branches.
        entries.add(entry("Return", "", "hub|root", "minecraft:arrow"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, "Cosmic Awakening", "", "cosmic", entries);
    }

    public static boolean handle(ServerPlayer player, String action) {
        // A false result means the action was not handled here.
        if (action == null || !action.startsWith("cosmic|")) return false;
        switch (action.substring("cosmic|".length())) {
            case "status" -> open(player);
            case "awaken_constellation" -> {
                // The page is reopened when the awakening call returns 0 or the
                // historical-modifier-choice gamerule is off. Otherwise this handler opens
                // nothing.
                if (CosmicAwakeningManager.awakenConstellation(player) == 0 || !player.level().getGameRules().getBoolean(ModGameRules.HISTORICAL_MODIFIER_CHOICE)) open(player);
            }
            case "awaken_demon_king" -> {
                if (CosmicAwakeningManager.awakenDemonKing(player) == 0 || !player.level().getGameRules().getBoolean(ModGameRules.HISTORICAL_MODIFIER_CHOICE)) open(player);
            }
            case "modifier_form" -> openModifierForm(player);
            case "fall" -> {
                // Converts the player by morality, then refreshes the page so the new state is
                // shown.
                CosmicAwakeningManager.convertByMorality(player);
                open(player);
            }
            default -> {
                // An unknown suffix returns false even though the prefix matched.
                return false;
            }
        }
        return true;
    }

    public static void openModifierForm(ServerPlayer player) {
        // Players who can no longer choose a modifier get the status page instead of the form.
        if (!CosmicAwakeningManager.canChooseModifier(player)) {
            open(player);
            return;
        }
        // The context "cosmic_modifier" is the value submitModifier checks. The menu's only entry
        // is a Back entry to the status page.
        TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, "Choose Modifier", "Type the modifier the Star Stream should use for you.", "cosmic_modifier",
                List.of(entry("Back", "Return without changing your modifier.", "cosmic|status", "minecraft:arrow")));
    }

    public static void submitModifier(ServerPlayer player, String value) {
        // A submission is ignored unless the player's open container is this form, so a late
        // submission from another menu does nothing.
        if (player.containerMenu instanceof TensuraListMenu menu && "cosmic_modifier".equals(menu.context())) {
            CosmicAwakeningManager.chooseMythicalModifier(player, value);
            open(player);
        }
    }

    private static TensuraListMenu.Entry entry(String label, String detail, String action, String icon) {
        return new TensuraListMenu.Entry(label, detail, action, icon);
    }

    /**
     * Info rows are display-only: they use the "noop" action and a book icon.
     */
    private static TensuraListMenu.Entry info(String label, String detail) {
        return entry(label, detail, "noop", "minecraft:book");
    }
}
