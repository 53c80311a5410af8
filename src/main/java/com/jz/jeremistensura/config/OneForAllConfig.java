/*
 * Exposes the two One For All settings from one_for_all.toml. number() takes the file's value when
 * it is a number and otherwise the default, so a wrongly typed value or a call before load() gives
 * 60 seconds and 0.5.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jeremistensura/one_for_all.toml: how long a stockpile output lasts and what 100% costs the body. */
public final class OneForAllConfig {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();
    private static CommentedConfig config;

    static {
        DEFAULTS.put("oneForAll.outputSeconds", 60);
        DEFAULTS.put("oneForAll.fullPowerRecoil", 0.5D);
    }

    private OneForAllConfig() {}

    public static void load() {
        config = ConfigFiles.load("one_for_all", " One For All. fullPowerRecoil is the share of max health a 100% output costs.", DEFAULTS);
    }

    /**
     * A fractional outputSeconds is truncated toward zero by intValue.
     */
    public static int outputSeconds() { return number("outputSeconds").intValue(); }

    public static double fullPowerRecoil() { return number("fullPowerRecoil").doubleValue(); }

    private static Number number(String key) {
        return config != null && config.get(List.of("oneForAll", key)) instanceof Number n ? n : (Number) DEFAULTS.get("oneForAll." + key);
    }
}
