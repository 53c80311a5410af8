/*
 * Runs a coin shop for whitelisted items through a paged, searchable list menu. prepareCatalog
 * fills the static CATALOG from the item registry, and the shop is empty until it has run. show
 * filters that list by a query, pages it, and opens a menu whose entries carry action strings.
 * handleGuiAction parses those strings back as "kind|id|page|query", performs a purchase if asked,
 * and redraws the same page and query.
 */
package com.jz.jeremistensura.scenario;

import com.jz.jeremistensura.config.ConstellationItemWhitelist;
import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.gui.HubMenus;
import com.jz.jeremistensura.gui.TensuraListMenu;
import com.jz.jeremistensura.nebula.CoinManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** The scenario shop (Kind.SHOP): whitelisted items bought with coins. Typing in the list searches it (context "mp"). */
public final class ScenarioShop {
    /**
     * Shared by every player and replaced only by prepareCatalog. It is kept sorted by display
     * name.
     */
    private static final List<Offer> CATALOG = new ArrayList<>();

    private ScenarioShop() {
    }

    public static void prepareCatalog() {
        // Clearing first means calling prepareCatalog again rebuilds the list instead of adding
        // duplicates.
        CATALOG.clear();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item != Items.AIR && ConstellationItemWhitelist.isAllowed(id)) {
                // The display name and price are captured here, at preparation time.
                CATALOG.add(new Offer(id, item, item.getDescription().getString(), ConstellationItemWhitelist.price(id)));
            }
        }
        // The case-insensitive order puts "apple" before "Bread".
        CATALOG.sort(Comparator.comparing(Offer::name, String.CASE_INSENSITIVE_ORDER));
    }

    public static int open(ServerPlayer player) {
        if (!FeatureConfig.scenarioShopEnabled()) {
            player.sendSystemMessage(Component.literal("The scenario shop is disabled in jeremistensura/features.toml.").withStyle(ChatFormatting.RED));
            return 0;
        }
        show(player, "", 0);
        return 1;
    }

    public static boolean handleGuiAction(ServerPlayer player, String action) {
        if (action.startsWith("hub|")) return HubMenus.handlePlayer(player, action);
        // The limit of 4 keeps any '|' inside the query in the last part. For example,
        // "buy|minecraft:apple|2|app" splits into buy, minecraft:apple, 2 and app. Page actions
        // leave the id empty, as in "page||1|app".
        String[] parts = action.split("\\|", 4);
        // Too few parts or a non-numeric page returns false without redrawing.
        if (parts.length < 3) return false;
        String query = parts.length > 3 ? parts[3] : "";
        int page;
        try {
            page = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return false;
        }
        switch (parts[0]) {
            // A page action needs no work beyond the redraw below.
            case "page" -> { }
            case "buy" -> {
                Offer offer = CATALOG.stream().filter(o -> o.id().toString().equals(parts[1])).findFirst().orElse(null);
                // An unknown id or a failed purchase returns false and skips the redraw.
                if (offer == null || !buy(player, offer)) return false;
            }
            default -> { return false; }
        }
        show(player, query, page);
        return true;
    }

    public static void searchItems(ServerPlayer player, String query) {
        show(player, query == null ? "" : query.trim(), 0);
    }

    private static boolean buy(ServerPlayer player, Offer offer) {
        // Coins are taken before the item is given. A failed take gives nothing and reports the
        // price and the current balance.
        if (!CoinManager.take(player, offer.price())) {
            player.sendSystemMessage(Component.literal("Not enough coins: " + offer.name() + " costs " + offer.price()
                    + ", you have " + CoinManager.balance(player) + ".").withStyle(ChatFormatting.RED));
            return false;
        }
        ScenarioManager.give(player, offer.item().getDefaultInstance());
        player.sendSystemMessage(Component.literal("Bought " + offer.name() + " for " + offer.price() + " coins.").withStyle(ChatFormatting.GREEN));
        return true;
    }

    private static void show(ServerPlayer player, String query, int requestedPage) {
        // An empty query matches everything, because contains("") is always true. The name is
        // compared in lowercase, and the id as it stands.
        String needle = query.toLowerCase(Locale.ROOT);
        List<Offer> matches = CATALOG.stream().filter(o -> o.name().toLowerCase(Locale.ROOT).contains(needle)
                || o.id().toString().contains(needle)).toList();
        // Page size and any clamping are left to ShopPagination. Everything below uses the page's
        // own index, not requestedPage.
        ShopPagination.Page<Offer> page = ShopPagination.page(matches, requestedPage);
        // Buy actions repeat the current page and query so the menu reopens where the player was.
        String tail = "|" + page.index() + "|" + query;
        List<TensuraListMenu.Entry> entries = new ArrayList<>();
        for (Offer offer : page.items()) {
            entries.add(new TensuraListMenu.Entry(offer.name() + " — " + offer.price() + " coins", offer.id() + " • Click to buy one.",
                    "buy|" + offer.id() + tail, offer.id().toString()));
        }
        if (matches.isEmpty()) entries.add(new TensuraListMenu.Entry("Nothing matches \"" + query + "\"", "", "noop"));
        // Navigation entries appear only when a previous or next page exists, and they carry the
        // same query.
        if (page.index() > 0) entries.add(new TensuraListMenu.Entry("PREVIOUS PAGE", "", "page||" + (page.index() - 1) + "|" + query));
        if (page.index() + 1 < page.pages()) entries.add(new TensuraListMenu.Entry("NEXT PAGE", "", "page||" + (page.index() + 1) + "|" + query));
        entries.add(new TensuraListMenu.Entry("RETURN", "Back to Jeremi's Tensura.", "hub|root"));
        // The "mp" context is what ties typing in this menu to a search.
        TensuraListMenu.open(player, TensuraListMenu.Kind.SHOP, "Scenario Shop",
                "Balance: " + CoinManager.balance(player) + " coins • Page " + (page.index() + 1) + "/" + page.pages()
                        + (query.isEmpty() ? " • Type to search" : " • Search: " + query), "mp", entries);
    }

    private record Offer(ResourceLocation id, Item item, String name, long price) {
    }
}
