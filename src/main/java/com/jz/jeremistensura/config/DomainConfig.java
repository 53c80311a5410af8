/*
 * Reads the mariana table of domains.toml and exposes each setting through a typed getter. Every
 * getter goes through number(), which takes the file's value when it is a number and otherwise the
 * built-in default, so calls before load() or with a malformed entry still return a value.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jeremistensura/domains.toml: the Advanced Domain's size, pressure and costs. */
public final class DomainConfig {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();
    private static CommentedConfig config;

    static {
        DEFAULTS.put("mariana.radius", 16.0D);
        DEFAULTS.put("mariana.pressureDamage", 4.0D);
        DEFAULTS.put("mariana.magiculesPerSecond", 5_000.0D);
        DEFAULTS.put("mariana.techniqueCost", 20_000.0D);
        DEFAULTS.put("mariana.cooldownSeconds", 60);
    }

    private DomainConfig() {}

    public static void load() {
        config = ConfigFiles.load("domains", " The Mariana Trench, the Advanced Domain.", DEFAULTS);
    }

    public static double radius() { return number("radius").doubleValue(); }

    public static float pressureDamage() { return number("pressureDamage").floatValue(); }

    public static double magiculesPerSecond() { return number("magiculesPerSecond").doubleValue(); }

    public static double techniqueCost() { return number("techniqueCost").doubleValue(); }

    /**
     * A fractional value is truncated by intValue, e.g. 1.5 gives 1.
     */
    public static int cooldownSeconds() { return number("cooldownSeconds").intValue(); }

    private static Number number(String key) {
        return config != null && config.get(List.of("mariana", key)) instanceof Number n ? n : (Number) DEFAULTS.get("mariana." + key);
    }
}
