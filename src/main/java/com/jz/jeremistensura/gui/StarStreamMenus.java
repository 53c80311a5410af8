/*
 * Builds the Star Stream list menus and routes their clicks: the Dokkaebi channel offer, the
 * channel scenario grade picker, the channel view and the donation prompt. Entry actions start
 * with "star|" and handle dispatches on the second part, while info rows use "noop". Typed text
 * goes to submitText, which tells a donation amount from a chat message by the open menu's
 * context, "star_donation|..." versus "star_text|...", so the menu opened last decides how the
 * next text is read. Successful donations and messages reopen the channel view so it shows fresh
 * data.
 */
package com.jz.jeremistensura.gui;

import com.jz.jeremistensura.config.StarStreamConfig;
import com.jz.jeremistensura.nebula.CoinManager;
import com.jz.jeremistensura.scenario.Scenario;
import com.jz.jeremistensura.starstream.ChannelScenarioManager;
import com.jz.jeremistensura.starstream.NpcDokkaebiEntity;
import com.jz.jeremistensura.starstream.NpcDokkaebiManager;
import com.jz.jeremistensura.starstream.StarStreamManager;
import com.jz.jeremistensura.starstream.StarStreamWorldData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Star Stream menus. They open as Kind.NEBULA, whose clicks NebulaMenus.handle passes here ("star|..."). */
public final class StarStreamMenus {
    private StarStreamMenus() {
    }

    public static void openNpcDokkaebiOffer(ServerPlayer player) {
        NpcDokkaebiEntity dokkaebi = NpcDokkaebiManager.pendingDokkaebi(player);
        if (dokkaebi == null) return;
        // The player's percentage, with the Dokkaebi getting the rest: a share of 70 shows 70% to
        // the player and 30% to the Dokkaebi.
        int share = NpcDokkaebiManager.pendingPlayerShare(player);
        TensuraListMenu.open(player, TensuraListMenu.Kind.NEBULA, dokkaebi.dokkaebiName() + "'s Channel Contract",
                "The Dokkaebi " + dokkaebi.dokkaebiName() + " offers to broadcast your story.", "star_offer", List.of(
                        info("Revenue", share + "% of donations to you, " + (100 - share) + "% to the Dokkaebi"),
                        info("Bag access", NpcDokkaebiManager.pendingBag(player) ? "Permanent" : "None"),
                        info("Channel", "Broadcast, sponsorships and channel chat"),
                        new TensuraListMenu.Entry("ACCEPT", "Sign the contract.", "star|accept", "minecraft:name_tag"),
                        new TensuraListMenu.Entry("DECLINE", "Refused " + dokkaebi.refusedOffers() + " time(s) so far.", "star|decline", "minecraft:wither_rose")));
    }

    public static void openChannelScenarioGrades(ServerPlayer owner) {
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (Scenario.Difficulty grade : ChannelScenarioManager.GRADES) {
            entries.add(new TensuraListMenu.Entry(grade.display() + "-grade hunt", "Each member kills monsters; you fund the Coin reward.", "star|scenario|" + grade.name(), "minecraft:book"));
        }
        TensuraListMenu.open(owner, TensuraListMenu.Kind.NEBULA, "Channel Scenario", "Choose the grade of your channel's scenario.", "star_grades", entries);
    }

    public static void openWatching(ServerPlayer player) {
        UUID owner = StarStreamManager.watchingOwner(player);
        if (owner == null) return;
        MinecraftServer server = player.getServer();
        StarStreamWorldData data = StarStreamWorldData.get(server);
        // Game ticks become seconds by dividing by 20, so a message 1200 ticks ago shows as 60s. A
        // donation tick of zero or less means none was recorded.
        long now = server.overworld().getGameTime(), donated = data.lastDonationTick(owner);
        List<TensuraListMenu.Entry> entries = new ArrayList<>(List.of(
                info("Activity", String.format(Locale.ROOT, "%.0f%% • last message %ds ago", data.activity(owner, now), (now - data.lastMessageTick(owner)) / 20L)),
                info("Members online", String.join(", ", StarStreamManager.members(server, owner).stream().map(p -> p.getGameProfile().getName()).toList())),
                info("Viewers", String.join(", ", data.viewers(owner)) + " • frequent: " + String.join(", ", data.frequentViewers(owner, 3))),
                info("Last donation", donated <= 0L ? "None yet" : (now - donated) / 20L + "s ago")));
        // Each feed line becomes its own read-only row, after the four fixed info rows and before
        // the action entries.
        data.feed(owner).forEach(line -> entries.add(info("Feed", line)));
        entries.add(new TensuraListMenu.Entry("Donate Coins", "Balance: " + CoinManager.balance(player) + " Coins.", "star|donate", "minecraft:end_crystal"));
        entries.add(new TensuraListMenu.Entry("Stop watching", "", "star|unwatch", "minecraft:red_dye"));
        entries.add(new TensuraListMenu.Entry("RETURN", "Player hub.", "hub|root", "minecraft:arrow"));
        TensuraListMenu.open(player, TensuraListMenu.Kind.NEBULA, StarStreamManager.channelName(server, owner) + "'s Channel",
                "Type a message to send it to the channel.", "star_text|" + owner, entries);
    }

    public static void submitText(ServerPlayer player, String value) {
        if (!(player.containerMenu instanceof TensuraListMenu menu) || StarStreamManager.watchingOwner(player) == null) return;
        if (menu.context().startsWith("star_donation|")) {
            long amount;
            try {
                // Text that is not a whole number is passed on as 0, leaving donate to decide the
                // outcome; the view is reopened only when donate reports a positive result.
                amount = Long.parseLong(value.strip());
            } catch (NumberFormatException e) {
                amount = 0L;
            }
            if (StarStreamManager.donate(player, amount) > 0) openWatching(player);
        } else if (StarStreamManager.viewerMessage(player, value) > 0) {
            openWatching(player);
        }
    }

    public static boolean handle(ServerPlayer player, String action) {
        String[] parts = action.split("\\|");
        switch (parts[1]) {
            case "accept" -> { player.closeContainer(); return NpcDokkaebiManager.acceptOffer(player) > 0; }
            case "decline" -> { player.closeContainer(); return NpcDokkaebiManager.declineOffer(player) > 0; }
            case "watch" -> openWatching(player);
            case "unwatch" -> { player.closeContainer(); return StarStreamManager.stopWatching(player) > 0; }
            // The context records the watched owner, and its "star_donation|" prefix makes
            // submitText treat the next typed text as an amount.
            case "donate" -> TensuraListMenu.open(player, TensuraListMenu.Kind.NEBULA, "Donate Coins",
                    "Type an amount of Coins (at least " + StarStreamConfig.minimumDonation() + ").", "star_donation|" + StarStreamManager.watchingOwner(player),
                    List.of(info("Balance", CoinManager.balance(player) + " Coins"), new TensuraListMenu.Entry("RETURN", "Back to the channel.", "star|watch", "minecraft:arrow")));
            case "scenario" -> {
                player.closeContainer();
                return ChannelScenarioManager.startPlayer(player, Scenario.Difficulty.valueOf(parts[2])) > 0;
            }
            // Unknown actions report false. Cases that only open a menu fall through to true,
            // while accept, decline, unwatch and scenario close the menu first and return whether
            // their manager call gave a positive result.
            default -> { return false; }
        }
        return true;
    }

    private static TensuraListMenu.Entry info(String label, String detail) {
        return new TensuraListMenu.Entry(label, detail, "noop", "minecraft:paper");
    }
}
