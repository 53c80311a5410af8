// Stand-in (stubs/) for ManasCore's ConfigRegistry: one instance per config class, registered by its mod.
package io.github.manasmods.manascore.config;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new HashMap<>();

    private ConfigRegistry() {
    }

    public static <T> void registerConfig(T config) { CONFIGS.put(config.getClass(), config); }

    public static <T> T getConfig(Class<T> type) { return type.cast(CONFIGS.get(type)); }
}
