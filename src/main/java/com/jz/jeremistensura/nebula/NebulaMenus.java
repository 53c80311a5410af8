/*
 * Builds the Nebula list menus and routes their click actions. open shows either the founding and
 * joining choices or the player's own Nebula; openScenarioPage shows the scenario's state and the
 * buttons this player may use. Each entry carries a pipe-separated action string; handle splits
 * it, calls NebulaManager or NebulaScenarioManager, and reopens the matching page so it shows the
 * new state.
 */
package com.jz.jeremistensura.nebula;

import com.jz.jeremistensura.gui.HubMenus;
import com.jz.jeremistensura.gui.StarStreamMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Kind.NEBULA menus. Their clicks arrive here; "star|..." belongs to the Star Stream menus, "hub|..." to the hub. */
public final class NebulaMenus {
    private NebulaMenus() {
    }

    /**
     * Contents depend on membership: a player with no Nebula sees Found plus one Join entry per
     * open Nebula; a member sees info rows, the scenario page and Leave.
     */
    public static void open(ServerPlayer player) {
        NebulaManager.Nebula nebula = NebulaManager.of(player);
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        if (nebula == null) {
            entries.add(new TensuraListMenu.Entry("Found a Nebula", "Type its name, tag, description, emblem, colours, mode, alignment and home dimension.", "nebula|found", "minecraft:book"));
            for (NebulaManager.Nebula open : NebulaManager.all(player.getServer())) {
                // Closed Nebulae get no entry; the action carries the Nebula id, which handle
                // reads back from parts[2].
                if (open.mode.equals("open")) entries.add(new TensuraListMenu.Entry("Join " + open.name + " [" + open.tag + "]", open.description, "nebula|join|" + open.id, open.emblem));
            }
        } else {
            // Shows "?" when the leader's UUID has no stored name.
            entries.add(info("Leader", nebula.members.getOrDefault(nebula.leader, "?")));
            entries.add(info("Members", String.join(", ", nebula.members.values())));
            entries.add(info("Alignment", nebula.alignment + " • " + nebula.mode + " • home " + nebula.dimension));
            entries.add(info("Colours", nebula.primary + " / " + nebula.secondary));
            entries.add(new TensuraListMenu.Entry("Nebula Scenario", "Propose, join or follow your Nebula's Hunt.", "nebula|scenario", "minecraft:book"));
            entries.add(new TensuraListMenu.Entry("Leave", "Leave " + nebula.name + ".", "nebula|leave", "minecraft:red_dye"));
        }
        entries.add(new TensuraListMenu.Entry("RETURN", "Player hub.", "hub|root", "minecraft:arrow"));
        String title = nebula == null ? "Nebulae" : nebula.name + " [" + nebula.tag + "]";
        // The subtitle ends with the player's Coin balance as CoinManager reports it.
        String subtitle = (nebula == null ? "You belong to no Nebula." : nebula.description) + " • Coins: " + CoinManager.balance(player);
        TensuraListMenu.open(player, TensuraListMenu.Kind.NEBULA, title, subtitle, "nebula", entries);
    }

    /**
     * Returns false for actions it does not own so other handlers can try them; every recognised
     * nebula action returns true after reopening a page.
     */
    public static boolean handle(ServerPlayer player, String action) {
        if (action.startsWith("star|")) return StarStreamMenus.handle(player, action);
        if (action.startsWith("hub|")) return HubMenus.handlePlayer(player, action);
        // "nebula|join|<uuid>" splits into nebula, join and the id; the escape is needed because
        // split takes a regex, in which a bare | would match the empty string.
        String[] parts = action.split("\\|");
        if (!parts[0].equals("nebula") || parts.length < 2) return false;
        switch (parts[1]) {
            case "open" -> open(player);
            // The example row shows the nine fields in order, separated by semicolons.
            case "found" -> TensuraListMenu.open(player, TensuraListMenu.Kind.NEBULA, "Found a Nebula", "Type name;tag;description;emblem;primary;secondary;mode;alignment;dimension.",
                    "nebula_found", List.of(info("Example", "Olympus;OLY;The twelve seats;minecraft:diamond;#FFD700;#FFFFFF;open;good;overworld"),
                    new TensuraListMenu.Entry("RETURN", "Back to Nebulae.", "nebula|open", "minecraft:arrow")));
            // Each action reopens its page after the manager call whether it succeeded or not, so
            // the refreshed menu shows the outcome next to the chat message.
            case "join" -> { NebulaManager.join(player, UUID.fromString(parts[2])); open(player); }
            case "leave" -> { NebulaManager.leave(player); open(player); }
            case "scenario" -> openScenarioPage(player);
            // parts[2] is a Difficulty name such as B, taken from the Propose entries built below.
            case "propose" -> { NebulaScenarioManager.start(player, NebulaScenario.Difficulty.valueOf(parts[2])); openScenarioPage(player); }
            case "enlist" -> { NebulaScenarioManager.join(player); openScenarioPage(player); }
            case "begin" -> { NebulaScenarioManager.begin(player); openScenarioPage(player); }
            default -> { return false; }
        }
        return true;
    }

    /**
     * A player with no Nebula is sent back to the main Nebula page.
     */
    public static void openScenarioPage(ServerPlayer player) {
        NebulaManager.Nebula nebula = NebulaManager.of(player);
        if (nebula == null) {
            open(player);
            return;
        }
        // current may itself fail an overdue Hunt, so the page shows the settled state.
        NebulaScenario scenario = NebulaScenarioManager.current(player);
        boolean leader = nebula.leader.equals(player.getUUID());
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        // running means the scenario still takes joins or kills; a completed or failed one leaves
        // it false, which lets the leader propose again.
        boolean running = scenario != null && (scenario.state() == NebulaScenario.State.RECRUITING || scenario.state() == NebulaScenario.State.ACTIVE);
        if (scenario != null) {
            entries.add(info("State", scenario.state().name()));
            // Progress and target are doubles shown as whole numbers, e.g. 7/20 for a B-grade
            // Hunt.
            entries.add(info("Objective", scenario.difficulty().display() + " " + scenario.type().display() + ": kill monsters, " + (int) scenario.progress() + "/" + (int) scenario.target()));
            entries.add(info("Participants", scenario.participants().stream().map(id -> nebula.members.getOrDefault(id, "?")).toList().toString()));
            entries.add(info("Reward", CoinManager.scenarioReward(scenario.difficulty().name()) + " Coins each"));
        }
        // JOIN appears only while recruiting and only for non-participants; the leader is enrolled
        // on proposing, so they never see it.
        if (running && scenario.state() == NebulaScenario.State.RECRUITING && !scenario.participants().contains(player.getUUID())) {
            entries.add(new TensuraListMenu.Entry("JOIN", "Take part in the " + scenario.type().display() + ".", "nebula|enlist", "minecraft:name_tag"));
        }
        if (running && scenario.state() == NebulaScenario.State.RECRUITING && leader) {
            entries.add(new TensuraListMenu.Entry("BEGIN", "Start the clock: 10:00.", "nebula|begin", "minecraft:end_crystal"));
        }
        // With nothing running the leader gets one Propose entry per difficulty, from C-grade with
        // 10 monsters to S-grade with 80.
        if (!running && leader) {
            for (NebulaScenario.Difficulty difficulty : NebulaScenario.Difficulty.values()) {
                entries.add(new TensuraListMenu.Entry("Propose: " + difficulty.display() + " Hunt", difficulty.kills + " monsters in 10:00.", "nebula|propose|" + difficulty.name(), "minecraft:book"));
            }
        }
        entries.add(new TensuraListMenu.Entry("RETURN", "Back to " + nebula.name + ".", "nebula|open", "minecraft:arrow"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.NEBULA, "NEBULA SCENARIO", nebula.name + " [" + nebula.tag + "]", "nebula_scenario", entries);
    }

    /**
     * Read-only row: handle does not recognise its noop action, so a click on it returns false.
     */
    private static TensuraListMenu.Entry info(String label, String detail) {
        return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper");
    }
}
