/*
 * Keeps this mod's starter unique skills and entry races in the reincarnation config's lists. Each
 * inject call rebuilds the two starting-skill lists, but the three entry races are added to the
 * six race lists only while seeding is pending. Files placed beside the config file (a pending
 * marker, a done marker and a one-time backup) record how far seeding has got, so once the done
 * marker exists the race lists are left to the user. The config is backed up before any save that
 * changes it, and the done marker is written only after that save succeeds.
 */
package com.jz.jeremistensura.race;

import com.jz.jeremistensura.config.FeatureConfig;
import com.jz.jeremistensura.config.ReturnerConfig;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class ReincarnationPoolInjector {
    /**
     * Managed skill ids: reconcile strips every one of these from both skill lists and puts back
     * only those passing the filters in reconcileStarterSkills, so an id removed from here is kept
     * as an ordinary user entry.
     */
    private static final List<String> STARTER_UNIQUES = List.of(
            "jeremis_tensura:awakener",
            "jeremis_tensura:false_mirage",
            "jeremis_tensura:collector",
            "jeremis_tensura:equivalent_exchange",
            "jeremis_tensura:adaptor",
            "jeremis_tensura:reader",
            "jeremis_tensura:returner",
            "jeremis_tensura:the_world",
            "jeremis_tensura:heavenly_acceleration",
            "jeremis_tensura:divine_blessing",
            "jeremis_tensura:restless_gambler",
            "jeremis_tensura:evil_kitchen",
            "jeremis_tensura:rulebook",
            "jeremis_tensura:judgement",
            "jeremis_tensura:deadly_sentencing",
            "jeremis_tensura:avatar",
            "jeremis_tensura:ocean_memory",
            "jeremis_tensura:one_for_all"
    );
    private static final String DOKKAEBI_EGG = "jeremis_tensura:dokkaebi_egg";
    private static final String OCEAN_SPIRIT_ENTRY = "jeremis_tensura:lesser_ocean_spirit";
    private static final String PLAYER = "jeremis_tensura:player";
    /**
     * This order is the order in which the races are appended, after whatever entries each list
     * already holds.
     */
    private static final List<String> ENTRY_RACES = List.of(DOKKAEBI_EGG, OCEAN_SPIRIT_ENTRY, PLAYER);
    /**
     * Each suffix is added to the full config file name by sibling, giving files in the same
     * directory.
     */
    private static final String BACKUP_SUFFIX = ".jeremis_backup";
    private static final String RACE_SEED_MARKER_SUFFIX = ".jeremis_races_seed_v1";
    private static final String RACE_SEED_PENDING_SUFFIX = RACE_SEED_MARKER_SUFFIX + ".pending";

    /**
     * DONE means the marker exists; FRESH means no seed files yet or a pending file left by an
     * unfinished run; LEGACY means only a backup exists; UNAVAILABLE means the config path cannot
     * be resolved, so races are not seeded.
     */
    private enum RaceSeedState {
        FRESH,
        LEGACY,
        DONE,
        UNAVAILABLE
    }

    private ReincarnationPoolInjector() {
    }

    /**
     * Synchronized, so concurrent calls take turns over the shared config object and its seed
     * files.
     */
    public static synchronized void inject() {
        ReincarnationConfig config;
        try {
            config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        } catch (Throwable ignored) {
            return;
        }
        if (config == null || config.Skills == null || config.Races == null) return;
        RaceSeedState raceSeedState = inspectRaceSeedState(config);
        // A legacy config gets its marker at once and skips seeding, so races the user may have
        // removed are not added back.
        if (raceSeedState == RaceSeedState.LEGACY) {
            completeRaceSeed(config);
            raceSeedState = RaceSeedState.DONE;
        }
        boolean raceSeedPending = raceSeedState == RaceSeedState.FRESH;
        // If the pending file cannot be written, race seeding is skipped this run while skills are
        // still reconciled.
        if (raceSeedPending && !beginRaceSeed(config)) {
            raceSeedPending = false;
        }

        boolean changed = reconcileStarterSkills(config);
        boolean raceChanged = false;
        if (raceSeedPending) {
            raceChanged = seedRaceLists(config);
            changed |= raceChanged;
        }

        // Starts true so a seed that changed nothing, such as when every entry race is already
        // listed, is still marked complete without a save.
        boolean saved = true;
        if (changed) {
            // The backup is taken before saving so it holds the file as it was before this run's
            // edits.
            createBackup(config);
            saved = save(config);
        }
        // A failed save leaves the pending file, so the next run reads FRESH and tries the seed
        // again.
        if (raceSeedPending && saved) {
            completeRaceSeed(config);
        }
    }

    /**
     * Returns true if either skill list was replaced. An id is enabled only if its feature toggle
     * is on and it is in the skill registry, and the returner id also needs its starter-pool
     * toggle; for example, with adaptor disabled, an adaptor entry is removed from both lists and
     * not put back, while user entries keep their order.
     */
    private static boolean reconcileStarterSkills(ReincarnationConfig config) {
        boolean changed = false;
        List<String> enabledStarterUniques = STARTER_UNIQUES.stream()
                .filter(id -> !id.equals("jeremis_tensura:returner") || ReturnerConfig.starterPoolEnabled())
                .filter(id -> FeatureConfig.skillEnabled(ResourceLocation.tryParse(id)))
                .filter(id -> SkillAPI.getSkillRegistry().containsKey(ResourceLocation.tryParse(id)))
                .toList();

        List<String> newStartingSkills = reconcile(config.Skills.startingSkills, STARTER_UNIQUES, enabledStarterUniques);
        // When the stored list is null and the result is empty, sameList reports no change, so the
        // field stays null.
        if (!sameList(config.Skills.startingSkills, newStartingSkills)) {
            config.Skills.startingSkills = newStartingSkills;
            changed = true;
        }

        List<String> newSecondSkills = reconcile(config.Skills.secondSkills, STARTER_UNIQUES, enabledStarterUniques);
        if (!sameList(config.Skills.secondSkills, newSecondSkills)) {
            config.Skills.secondSkills = newSecondSkills;
            changed = true;
        }
        return changed;
    }

    /**
     * A list is replaced whenever append changes it, which includes trimming or de-duplicating old
     * entries even if all entry races were already there.
     */
    private static boolean seedRaceLists(ReincarnationConfig config) {
        boolean changed = false;

        List<String> startingRaces = append(config.Races.startingRaces, ENTRY_RACES);
        if (!sameList(config.Races.startingRaces, startingRaces)) {
            config.Races.startingRaces = startingRaces;
            changed = true;
        }

        List<String> randomRaces = append(config.Races.randomRaces, ENTRY_RACES);
        if (!sameList(config.Races.randomRaces, randomRaces)) {
            config.Races.randomRaces = randomRaces;
            changed = true;
        }

        List<String> reincarnationRaces = append(config.Races.reincarnationRaces, ENTRY_RACES);
        if (!sameList(config.Races.reincarnationRaces, reincarnationRaces)) {
            config.Races.reincarnationRaces = reincarnationRaces;
            changed = true;
        }

        List<String> reincarnationRandomRaces = append(config.Races.reincarnationRandomRaces, ENTRY_RACES);
        if (!sameList(config.Races.reincarnationRandomRaces, reincarnationRandomRaces)) {
            config.Races.reincarnationRandomRaces = reincarnationRandomRaces;
            changed = true;
        }

        List<String> reincarnationRacesMastered = append(config.Races.reincarnationRacesMastered, ENTRY_RACES);
        if (!sameList(config.Races.reincarnationRacesMastered, reincarnationRacesMastered)) {
            config.Races.reincarnationRacesMastered = reincarnationRacesMastered;
            changed = true;
        }

        List<String> reincarnationRandomRacesMastered = append(config.Races.reincarnationRandomRacesMastered, ENTRY_RACES);
        if (!sameList(config.Races.reincarnationRandomRacesMastered, reincarnationRandomRacesMastered)) {
            config.Races.reincarnationRandomRacesMastered = reincarnationRandomRacesMastered;
            changed = true;
        }

        return changed;
    }

    // An existing backup without any seed marker means races were already seeded before markers existed.
    private static RaceSeedState inspectRaceSeedState(ReincarnationConfig config) {
        // Checks run in priority order: the done marker beats a pending file, which beats a
        // backup.
        Path original = configPath(config);
        if (original == null) return RaceSeedState.UNAVAILABLE;
        Path marker = sibling(original, RACE_SEED_MARKER_SUFFIX);
        Path pending = sibling(original, RACE_SEED_PENDING_SUFFIX);
        Path backup = sibling(original, BACKUP_SUFFIX);
        if (Files.exists(marker)) return RaceSeedState.DONE;
        if (Files.exists(pending)) return RaceSeedState.FRESH;
        if (Files.exists(backup)) return RaceSeedState.LEGACY;
        return RaceSeedState.FRESH;
    }

    /**
     * True if a pending file already exists or was just written; false if the path is unknown or
     * the write fails.
     */
    private static boolean beginRaceSeed(ReincarnationConfig config) {
        Path original = configPath(config);
        if (original == null) return false;
        Path pending = sibling(original, RACE_SEED_PENDING_SUFFIX);
        if (Files.exists(pending)) return true;
        try {
            Path parent = pending.getParent();
            if (parent != null) Files.createDirectories(parent);
            // Only the file's existence is checked later; its text is informational.
            Files.writeString(pending, "Mirelle's Tensura race seed v1 pending\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * If writing the marker throws, the pending file is not deleted and all errors are swallowed.
     */
    private static void completeRaceSeed(ReincarnationConfig config) {
        Path original = configPath(config);
        if (original == null) return;
        Path marker = sibling(original, RACE_SEED_MARKER_SUFFIX);
        Path pending = sibling(original, RACE_SEED_PENDING_SUFFIX);
        try {
            Path parent = marker.getParent();
            if (parent != null) Files.createDirectories(parent);
            Files.writeString(marker, "Mirelle's Tensura race seed v1 complete. Tensura reincarnation_config.toml now owns race availability.\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE);
            Files.deleteIfExists(pending);
        } catch (IOException ignored) {
        }
    }

    /**
     * Null here stands for any failure to resolve the path, which callers treat as unavailable.
     */
    private static Path configPath(ReincarnationConfig config) {
        try {
            return config.getConfigPath();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For example, a.toml with the backup suffix becomes a.toml.jeremis_backup in the same
     * directory.
     */
    private static Path sibling(Path original, String suffix) {
        return original.resolveSibling(original.getFileName().toString() + suffix);
    }

    /**
     * Any throwable counts as a failed save, which keeps the seed pending.
     */
    private static boolean save(ReincarnationConfig config) {
        try {
            config.save();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds a new list: non-blank original entries trimmed, then the additions, keeping only the
     * first copy of each. For example, [" x", "x", "", "y"] plus ["y", "z"] gives [x, y, z]; a
     * null original acts as empty.
     */
    private static List<String> append(List<String> original, List<String> additions) {
        Set<String> values = new LinkedHashSet<>();
        if (original != null) {
            for (String value : original) {
                if (value != null && !value.isBlank()) values.add(value.trim());
            }
        }
        for (String value : additions) {
            if (value != null && !value.isBlank()) values.add(value.trim());
        }
        return new ArrayList<>(values);
    }

    // Keeps user entries, drops all managed ids, then re-adds only the enabled managed ids.
    private static List<String> reconcile(List<String> original, List<String> managed, List<String> enabled) {
        // Matching uses trimmed values. For example, original [a, awakener, b] with enabled
        // [reader] gives [a, b, reader], so managed ids always follow user entries.
        Set<String> managedIds = new LinkedHashSet<>(managed);
        List<String> preserved = new ArrayList<>();
        if (original != null) {
            for (String value : original) {
                if (value == null || value.isBlank()) continue;
                if (managedIds.contains(value.trim())) continue;
                preserved.add(value.trim());
            }
        }
        return append(preserved, enabled);
    }

    private static boolean sameList(List<String> first, List<String> second) {
        // Null equals null or empty; otherwise List.equals, which depends on order, so a reordered
        // list counts as changed.
        if (first == null) return second == null || second.isEmpty();
        return first.equals(second);
    }

    /**
     * Copies only when the config file exists and no backup does yet, so the backup keeps the
     * earliest pre-change file with its attributes; failures are ignored and the save still goes
     * ahead.
     */
    private static void createBackup(ReincarnationConfig config) {
        try {
            Path original = config.getConfigPath();
            if (original == null || !Files.exists(original)) return;
            Path backup = original.resolveSibling(original.getFileName().toString() + BACKUP_SUFFIX);
            if (Files.exists(backup)) return;
            Files.copy(original, backup, StandardCopyOption.COPY_ATTRIBUTES);
        } catch (Throwable ignored) {
        }
    }
}
