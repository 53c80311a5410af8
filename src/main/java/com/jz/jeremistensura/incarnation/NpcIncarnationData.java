/*
 * Holds the fixed list of incarnation presets, each an id, display name and skin name, together
 * with the grade rule for joining scenarios and the personality and scope enums. preset resolves
 * saved ids back to entries and randomPreset picks one for new entities, so list order matters:
 * the first entry is the fallback and the last is excluded from random picks.
 */
package com.jz.jeremistensura.incarnation;

import com.jz.jeremistensura.scenario.WorldScenarioManager;

import java.util.List;

import net.minecraft.util.RandomSource;

/** The incarnation presets (name and skin the renderer knows) and the rules for joining scenarios. */
public final class NpcIncarnationData {
    public static final String THEATRE_MASTER = "theatre_master";
    static final List<Preset> PRESETS = List.of(
            new Preset("jeremi3639_defender", "Jeremi3639", "skyward_fox_"),
            new Preset("wanderer1024_berserker", "Wanderer1024", "skyward_fox"),
            new Preset("archeloniv", "Archeloniv", "ember_quill"),
            new Preset("duck912", "Duck912", "river_stone"),
            new Preset("jackarif", "Jackarif", "maple_drift"),
            new Preset("nixilyy", "Nixilyy", "hollow_reed"),
            new Preset("sacrificed_shadow", "Sacrificed Shadow", "sacrificed_shadow"),
            new Preset("k0r0suk3", "K0r0suk3", "iron_lantern"),
            new Preset("kyrgios", "Kyrgios", "pale_comet"),
            new Preset("dustelysian", "Dustelysian", "quiet_harbor"),
            new Preset("aloof_lime", "AloofLime171101", "copper_wren"),
            new Preset("matej1002", "Matej1002", "amber_tide"),
            new Preset("sakai_fushiguro", "Sakai Fushiguro", "silver_thistle"),
            new Preset("the_smerf_lord", "The Smerf Lord", "frost_meadow"),
            new Preset("lumixocto", "Lumixocto", "cinder_vale"),
            new Preset(THEATRE_MASTER, "Theatre Master", "theatre_master"));

    private NpcIncarnationData() {
    }

    /** NPC incarnations take part in scenarios up to S-grade; the story grades are beyond them. */
    public static boolean canJoinScenario(WorldScenarioManager.Grade grade) {
        // A null grade is refused; otherwise any grade up to and including S by ordinal passes.
        return grade != null && grade.ordinal() <= WorldScenarioManager.Grade.S.ordinal();
    }

    static Preset preset(String id) {
        // An id matching no preset falls back to the first preset rather than failing.
        return PRESETS.stream().filter(preset -> preset.id().equals(id)).findFirst().orElse(PRESETS.get(0));
    }

    /** Any preset but the Theatre Master, who appears only in the Theatre Dungeon. */
    static Preset randomPreset(RandomSource random) {
        // nextInt(size - 1) yields 0 to size - 2, so the Theatre Master, kept as the last entry,
        // is never chosen; whichever preset sits last is the one excluded.
        return PRESETS.get(random.nextInt(PRESETS.size() - 1));
    }

    record Preset(String id, String name, String skin) {
    }

    public enum Personality {
        LOYAL,
        BETRAYER
    }

    public enum ScenarioScope {
        PERSONAL,
        REGIONAL,
        WORLD
    }
}
