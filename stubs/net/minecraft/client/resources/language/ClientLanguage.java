// Stand-in (stubs/) for Minecraft's ClientLanguage: translations by key.
package net.minecraft.client.resources.language;

import java.util.Map;

public class ClientLanguage {
    private final Map<String, String> storage;

    public ClientLanguage(Map<String, String> storage) { this.storage = storage; }

    public String getOrDefault(String key, String fallback) { return storage.getOrDefault(key, fallback); }
}
