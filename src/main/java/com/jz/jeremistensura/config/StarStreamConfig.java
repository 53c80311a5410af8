/*
 * Gives the smallest allowed donation: a configured number is raised to at least 1, so 0 or -50
 * become 1, while a missing, non-number or unloaded value gives 100.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.Map;

/** jeremistensura/star_stream.toml: the smallest Coin donation a viewer may send to a channel. */
public final class StarStreamConfig {
    private static CommentedConfig config;

    private StarStreamConfig() {}

    public static void load() {
        config = ConfigFiles.load("star_stream", " Smallest donation, in Coins, a viewer may send to a channel.", Map.of("channels.minimumDonation", 100));
    }

    public static long minimumDonation() {
        return config != null && config.get("channels.minimumDonation") instanceof Number n ? Math.max(1L, n.longValue()) : 100L;
    }
}
