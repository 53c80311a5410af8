/*
 * Registers this mod's world game rules, all in the MISC category, as the class initializes. Each
 * field holds the key code uses to read that rule from a world's GameRules, and the string
 * argument is the name used by /gamerule and stored with the world. init has an empty body:
 * calling it only makes the JVM initialize the class, which runs every registration below.
 */
package com.jz.jeremistensura.registry;

import net.minecraft.world.level.GameRules;

public final class ModGameRules {
    /**
     * Boolean rules take the default passed to BooleanValue.create; a world with no stored value
     * reads that default.
     */
    public static final GameRules.Key<GameRules.BooleanValue> AUTO_PAID_SERVICE = GameRules.register("autoPaidService", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> DOKKAEBI_USE_CUSTOM = GameRules.register("dokkaebiUseCustom", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> DEFAULT_UNIQUE_TOGGLE = GameRules.register("defaultUniqueToggle", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> PLAYER_RACE_ENABLED = GameRules.register("playerRaceEnabled", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> AWAKENINGS_ENABLED = GameRules.register("awakeningsEnabled", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    /**
     * Integer rules are created without bounds here, so /gamerule accepts any int, including zero
     * or negative values, and code reading them must cope.
     */
    public static final GameRules.Key<GameRules.IntegerValue> COSMIC_AWAKENING_EP_MULTIPLIER = GameRules.register("cosmicAwakeningEpMultiplier", GameRules.Category.MISC, GameRules.IntegerValue.create(4));
    public static final GameRules.Key<GameRules.BooleanValue> SPONSOR_ITEM_REQUESTS = GameRules.register("sponsorItemRequests", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> SPONSOR_UNIQUE_SKILL_REQUESTS = GameRules.register("sponsorUniqueSkillRequests", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> SPONSOR_ULTIMATE_SKILL_REQUESTS = GameRules.register("sponsorUltimateSkillRequests", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> PERMANENT_UNIQUE_PLUS_COPYING = GameRules.register("permanentUniquePlusCopying", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.IntegerValue> ONE_FOR_ALL_COPY_LIMIT = GameRules.register("oneForAllCopyLimit", GameRules.Category.MISC, GameRules.IntegerValue.create(1));
    public static final GameRules.Key<GameRules.BooleanValue> WORLD_SCENARIO_DIMENSION = GameRules.register("worldScenarioDimension", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> SCENARIOS_ENABLED = GameRules.register("scenariosEnabled", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> NPC_DOKKAEBIS_ON = GameRules.register("npcDokkaebisOn", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    /**
     * The registered string, not the field name, is what commands and saved worlds use, so
     * changing a string makes existing worlds fall back to the default for that rule.
     */
    public static final GameRules.Key<GameRules.BooleanValue> NPC_CONSTELLATIONS_ON = GameRules.register("npcCostellationsOn", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> NPC_CONSTELLATIONS_SPONSER = GameRules.register("npcConstellationsSponser", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    /**
     * Defaults such as 3000, 50 and 25 apply only until a world sets its own value.
     */
    public static final GameRules.Key<GameRules.IntegerValue> REGIONAL_SCENARIO_DISCARD_TICKS = GameRules.register("regionalScenarioDiscardTicks", GameRules.Category.MISC, GameRules.IntegerValue.create(3000));
    public static final GameRules.Key<GameRules.IntegerValue> REGIONAL_SCENARIO_RADIUS = GameRules.register("regionalScenarioRadius", GameRules.Category.MISC, GameRules.IntegerValue.create(50));
    /**
     * Rule names are case-sensitive, so this one and CosmicAwakeningStigmaObtain must be typed
     * with their leading capital.
     */
    public static final GameRules.Key<GameRules.BooleanValue> HAKARI_SONG = GameRules.register("HakariSong", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> SECRET_HAKARI = GameRules.register("secretHakari", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> EXECUTION = GameRules.register("execution", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> COSMIC_AWAKENING_STIGMA_OBTAIN = GameRules.register("CosmicAwakeningStigmaObtain", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> HISTORICAL_MODIFIER_CHOICE = GameRules.register("historicalCosmicModifierChoice", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.BooleanValue> WEAK_PLAYER_CONSTELLATION_GUARD = GameRules.register("weakPlayerConstellationGuard", GameRules.Category.MISC, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.IntegerValue> WORLD_SCENARIO_INTERVAL_MINUTES = GameRules.register("worldScenarioIntervalMinutes", GameRules.Category.MISC, GameRules.IntegerValue.create(25));
    public static final GameRules.Key<GameRules.BooleanValue> DOKKAEBI_BAG_UNIQUE_REROLLS = GameRules.register("dokkaebiBagUniqueRerolls", GameRules.Category.MISC, GameRules.BooleanValue.create(true));

    /**
     * Holds constants only and is never instantiated.
     */
    private ModGameRules() {
    }

    /**
     * Must be called before the rules are read so the static registrations have run; because class
     * initialization happens once, repeated calls register nothing again.
     */
    public static void init() {
    }
}
