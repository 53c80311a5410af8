// Stand-in (stubs/) for Tensura's game rules, with the EP rules that the decimal rules proxy.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> NO_UNIQUE_START = GameRules.register("noUniqueStart", GameRules.Category.PLAYER, GameRules.BooleanValue.create(false));
    public static final GameRules.Key<GameRules.IntegerValue> EP_GAIN_MULTIPLIER = GameRules.register("epGainMultiplier", GameRules.Category.PLAYER, GameRules.IntegerValue.create(1));
    public static final GameRules.Key<GameRules.IntegerValue> EP_GAIN = GameRules.register("epGain", GameRules.Category.PLAYER, GameRules.IntegerValue.create(10));
    public static final GameRules.Key<GameRules.IntegerValue> PLAYER_EP = GameRules.register("playerEP", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
    public static final GameRules.Key<GameRules.IntegerValue> VANILLA_EP = GameRules.register("vanillaEP", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
    public static final GameRules.Key<GameRules.IntegerValue> TENSURA_EP = GameRules.register("tensuraEP", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
    public static final GameRules.Key<GameRules.IntegerValue> MODDED_EP = GameRules.register("moddedEP", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
    public static final GameRules.Key<GameRules.IntegerValue> SPAWNER_EP = GameRules.register("spawnerEP", GameRules.Category.PLAYER, GameRules.IntegerValue.create(100));
    public static final GameRules.Key<GameRules.IntegerValue> EP_DEATH_PENALTY = GameRules.register("epDeathPenalty", GameRules.Category.PLAYER, GameRules.IntegerValue.create(10));

    private TensuraGameRules() {
    }
}
