/*
 * Builds the player hub and admin hub list menus and carries out the action strings their entries
 * send back. Each entry has an action such as "hub|shop". handlePlayer and handleAdmin map these
 * to menu openers and return false for actions they do not know. Admin actions and typed arguments
 * check permission level 2 again at each step. Typed text is used only while the open
 * TensuraListMenu has the REGIONAL_PROMPT context.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.nebula.NebulaMenus;
import com.jz.jeremistensura.scenario.RegionalScenarioManager;
import com.jz.jeremistensura.scenario.ScenarioShop;
import com.jz.jeremistensura.scenario.SubwayScenarioManager;
import com.jz.jeremistensura.skill.AwakeningManager;
import com.jz.jeremistensura.skill.DivineBlessingMenus;
import com.jz.jeremistensura.skill.LimiterManager;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The menu root: the player hub (hub key) and the admin hub. */
public final class HubMenus {
    /**
     * Context of the grade prompt menu. submitCommandArgument accepts typed text only while the
     * open menu carries it.
     */
    private static final String REGIONAL_PROMPT = "admin_regional";

    private HubMenus() {
    }

    public static void openPlayer(ServerPlayer player) {
        // Entries appear in the order they are added.
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        entries.add(new TensuraListMenu.Entry("Scenario Center", "Offered and active scenarios.", "hub|scenario_menu", "minecraft:paper"));
        if (FeatureConfig.scenarioShopEnabled()) entries.add(new TensuraListMenu.Entry("Scenario Shop", "Spend Coins.", "hub|shop", "minecraft:emerald"));
        entries.add(new TensuraListMenu.Entry("Cosmic Awakening", "Constellation and Demon King awakening.", "hub|cosmic", "minecraft:end_crystal"));
        entries.add(new TensuraListMenu.Entry("Nebula", "Your Nebula and its scenarios.", "hub|nebula", "minecraft:nether_star"));
        entries.add(new TensuraListMenu.Entry("Story Archive", "Your stories and fragments.", "hub|story", "minecraft:book"));
        entries.add(new TensuraListMenu.Entry("Divine Blessings", "Blessings of Divine Blessing.", "hub|blessings", "minecraft:golden_apple"));
        // Limiter appears only when the skill is learned. Awakening Design appears only when
        // AwakeningManager finds an instance.
        if (SkillAPI.getSkillsFrom(player).getSkill(LimiterManager.ID).isPresent()) entries.add(new TensuraListMenu.Entry("Limiter", "Seal your power.", "hub|limiter", "minecraft:chain"));
        if (AwakeningManager.instance(player) != null) entries.add(new TensuraListMenu.Entry("Awakening Design", "Choose what Awaken activates.", "hub|awakening", "minecraft:blaze_powder"));
        // Uses the same permission level that operator checks.
        if (player.hasPermissions(2)) entries.add(new TensuraListMenu.Entry("Admin Hub", "Operator tools.", "hub|admin", "minecraft:command_block"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.HUB, "Jeremi's Tensura", "", "hub", entries);
    }

    public static boolean handlePlayer(ServerPlayer player, String action) {
        // Any action beginning with "cosmic|" is handed entirely to CosmicAwakeningMenus, and its
        // result is returned.
        if (action.startsWith("cosmic|")) return CosmicAwakeningMenus.handle(player, action);
        switch (action) {
            case "hub|root" -> openPlayer(player);
            case "hub|scenario_menu" -> ScenarioTensuraMenus.openInbox(player);
            case "hub|shop" -> ScenarioShop.open(player);
            case "hub|cosmic" -> CosmicAwakeningMenus.open(player);
            case "hub|nebula" -> NebulaMenus.open(player);
            case "hub|story" -> StoryArchiveMenus.open(player);
            case "hub|blessings" -> DivineBlessingMenus.open(player);
            case "hub|limiter" -> LimiterManager.open(player);
            case "hub|awakening" -> AwakeningManager.openDesign(player);
            case "hub|admin" -> openAdmin(player);
            default -> {
                // Unknown actions return false instead of being treated as handled.
                return false;
            }
        }
        return true;
    }

    public static void openAdmin(ServerPlayer player) {
        // operator sends the refusal message itself.
        if (!operator(player)) return;
        TensuraListMenu.open(player, TensuraListMenu.Kind.ADMIN_HUB, "Jeremi's Tensura Admin", "", "admin", List.of(
                new TensuraListMenu.Entry("Start Regional Scenario", "Here, at a grade you type.", "admin|regional", "minecraft:compass"),
                new TensuraListMenu.Entry("Stop Subway Scenario", "Ends Main Scenario #4 server-wide.", "admin|stop_subway", "minecraft:barrier"),
                new TensuraListMenu.Entry("Player Hub", "", "hub|root", "minecraft:arrow")));
    }

    public static boolean handleAdmin(ServerPlayer player, String action) {
        // Checked again here, so an admin menu left open cannot run admin actions after the
        // permission is lost.
        if (!operator(player)) return false;
        switch (action) {
            case "admin|root" -> openAdmin(player);
            // Opens a prompt menu whose context marks it for typed text. The Grades entry only
            // lists values, and its action is "noop".
            case "admin|regional" -> TensuraListMenu.open(player, TensuraListMenu.Kind.ADMIN_HUB, "Start Regional Scenario",
                    "Type: <grade> [selection]", REGIONAL_PROMPT, List.of(
                            new TensuraListMenu.Entry("Grades", "f, d, c, b, a, s, historical, narrative, mythical", "noop", "minecraft:paper"),
                            new TensuraListMenu.Entry("Back", "", "admin|root", "minecraft:arrow")));
            case "admin|stop_subway" -> SubwayScenarioManager.stop(player.server);
            // The admin hub's Player Hub entry sends "hub|root", so that action is handled here
            // too.
            case "hub|root" -> openPlayer(player);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Text typed in a menu that no other handler takes. */
    public static void submitCommandArgument(ServerPlayer player, String value) {
        // All three must hold: the open menu is a TensuraListMenu, it is the grade prompt, and the
        // player is an operator.
        if (player.containerMenu instanceof TensuraListMenu menu && menu.context().equals(REGIONAL_PROMPT) && operator(player)) {
            // Splits into at most two parts. "b  north gate" gives grade "b" and selection "north
            // gate". "  s " is trimmed to "s" and gets an empty selection.
            String[] parts = value.trim().split("\\s+", 2);
            RegionalScenarioManager.adminStart(player, parts[0], parts.length > 1 ? parts[1] : "");
            return;
        }
        // Any other typed text only gets this reply.
        player.sendSystemMessage(Component.literal("Nothing here takes typed text.").withStyle(ChatFormatting.GRAY));
    }

    private static boolean operator(ServerPlayer player) {
        // Level 2 is the vanilla operator level.
        if (player.hasPermissions(2)) return true;
        player.sendSystemMessage(Component.literal("The admin hub needs operator permission.").withStyle(ChatFormatting.RED));
        return false;
    }
}
