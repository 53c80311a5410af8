/*
 * Loads a TOML file under the config directory's jeremistensura folder and fills in missing
 * defaults table by table. A default key is written only if its parent table is absent from the
 * file as read, so a table the user kept but trimmed is left as is; the typed getters elsewhere
 * fall back to their own defaults for missing keys. Any IO or runtime failure yields an in-memory
 * config built from the defaults and writes nothing.
 */
package com.jz.jeremistensura.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/** Reads config/jeremistensura/<name>.toml, writing the defaults of a table only when it (or the file) is first created. */
final class ConfigFiles {
    private ConfigFiles() {}

    static CommentedConfig load(String name, String comment, Map<String, Object> defaults) {
        Path path = FMLPaths.CONFIGDIR.get().resolve("jeremistensura").resolve(name + ".toml");
        try {
            Files.createDirectories(path.getParent());
            try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).build()) {
                file.load();
                // Checks run against this snapshot, not the live file, so every key of a missing
                // table gets written: setting mariana.radius first doesn't make
                // mariana.pressureDamage look present.
                CommentedConfig loaded = CommentedConfig.copy(file);
                boolean changed = false;
                for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                    List<String> key = List.of(entry.getKey().split("\\."));
                    if (!loaded.contains(key.subList(0, key.size() - 1))) {
                        file.set(key, entry.getValue());
                        changed = true;
                    }
                }
                if (changed) {
                    file.setComment(List.of(defaults.keySet().iterator().next().split("\\.")), comment);
                    file.save();
                }
                return CommentedConfig.copy(file);
            }
        } catch (RuntimeException | java.io.IOException e) {
            System.err.println("[jeremis_tensura] Could not read " + path + " (" + e + "); using the default settings.");
            CommentedConfig fallback = TomlFormat.newConfig();
            defaults.forEach((key, value) -> fallback.set(List.of(key.split("\\.")), value));
            return fallback;
        }
    }
}
