/*
 * Holds the whitelist of items and their coin prices, seeded with vanilla items as defaults.
 * load() rebuilds PRICES from the file's items table, so it has to run before isAllowed or price
 * see anything; until then both treat every item as unlisted. Because defaults are added only when
 * the items table is missing, a file that has the table lists exactly the items it names.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** jeremistensura/constellation_items.toml: the plain items sponsors may give and the shop sells, with their coin price. */
public final class ConstellationItemWhitelist {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Long> PRICES = new LinkedHashMap<>();

    static {
        price("bread", 5);
        price("cooked_beef", 8);
        price("arrow", 2);
        price("torch", 1);
        price("iron_ingot", 20);
        price("gold_ingot", 40);
        price("emerald", 60);
        price("diamond", 200);
        price("ender_pearl", 50);
        price("experience_bottle", 30);
        price("golden_apple", 150);
        price("iron_sword", 60);
        price("diamond_sword", 400);
        price("flint_and_steel", 15);
        price("writable_book", 25);
    }

    private ConstellationItemWhitelist() {}

    private static void price(String item, long coins) {
        DEFAULTS.put("items.minecraft:" + item, coins);
    }

    public static void load() {
        CommentedConfig config = ConfigFiles.load("constellation_items",
                " Items sponsors may give as scenario rewards and the scenario shop sells: \"<item id>\" = <price in coins>.", DEFAULTS);
        PRICES.clear();
        // With no items table, PRICES stays empty and nothing is allowed.
        if (!(config.get("items") instanceof Config items)) return;
        for (Config.Entry entry : items.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            // Keys that don't parse as an id, and values that aren't numbers, are skipped. A
            // negative price becomes 0, e.g. -5 gives 0, and such an item is still allowed.
            if (id != null && entry.getValue() instanceof Number price) PRICES.put(id, Math.max(0L, price.longValue()));
        }
    }

    public static boolean isAllowed(ResourceLocation id) {
        return PRICES.containsKey(id);
    }

    public static long price(ResourceLocation id) {
        return PRICES.getOrDefault(id, 0L);
    }
}
