/*
 * Defines the supported decimal EP rules and applies their stored values to EP gain, to the Cosmic
 * Awakening multiplier and to the death penalty. Each rule holds a desired decimal plus an integer
 * proxy, and a correction multiplies by desired/proxy. gainCorrection builds a product of these
 * ratios, picking rules by victim category, spawner tag and recipient awakening. For death,
 * captureDeathBaseEp must run before the loss and applyDeathPenaltyCorrection after it. The two
 * hand over the base max EP and a snapshot of the rule through the player's PlayerPersisted tag.
 */
package com.jz.jeremistensura.rule;

import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;

public final class DecimalEpRuleManager {
    public static final String EP_GAIN_MULTIPLIER = "epGainMultiplier";
    public static final String EP_GAIN = "epGain";
    public static final String PLAYER_EP = "playerEP";
    public static final String VANILLA_EP = "vanillaEP";
    public static final String TENSURA_EP = "tensuraEP";
    public static final String MODDED_EP = "moddedEP";
    public static final String SPAWNER_EP = "spawnerEP";
    public static final String EP_DEATH_PENALTY = "epDeathPenalty";
    public static final String COSMIC_EP_MULTIPLIER = "cosmicAwakeningEpMultiplier";

    private static final String SPAWNER_TAG = "JeremisDecimalEpSpawnerSpawn";
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String PRE_DEATH_EP = "JeremisDecimalEpPreDeath";
    private static final String PRE_DEATH_VALUE = "JeremisDecimalEpDeathPercent";
    private static final String PRE_DEATH_PROXY = "JeremisDecimalEpDeathProxy";

    /**
     * Insertion-ordered and unmodifiable. The names are also the keys in DecimalEpRuleData. Min,
     * max and kind are only exposed through specs() and spec(); set here does not check them.
     */
    private static final Map<String, Spec> SPECS;

    static {
        Map<String, Spec> specs = new LinkedHashMap<>();
        specs.put(EP_GAIN_MULTIPLIER, new Spec(EP_GAIN_MULTIPLIER, 0.0D, 1000.0D, Kind.MULTIPLIER));
        specs.put(EP_GAIN, new Spec(EP_GAIN, 0.0D, 100.0D, Kind.PERCENT));
        specs.put(PLAYER_EP, new Spec(PLAYER_EP, 0.0D, 100.0D, Kind.PERCENT));
        specs.put(VANILLA_EP, new Spec(VANILLA_EP, 0.0D, 100.0D, Kind.PERCENT));
        specs.put(TENSURA_EP, new Spec(TENSURA_EP, 0.0D, 100.0D, Kind.PERCENT));
        specs.put(MODDED_EP, new Spec(MODDED_EP, 0.0D, 100.0D, Kind.PERCENT));
        specs.put(SPAWNER_EP, new Spec(SPAWNER_EP, 0.0D, 100.0D, Kind.PERCENT));
        specs.put(EP_DEATH_PENALTY, new Spec(EP_DEATH_PENALTY, 0.0D, 100.0D, Kind.PERCENT));
        specs.put(COSMIC_EP_MULTIPLIER, new Spec(COSMIC_EP_MULTIPLIER, 0.0D, 100.0D, Kind.MULTIPLIER));
        SPECS = Collections.unmodifiableMap(specs);
    }

    public enum Kind {
        MULTIPLIER,
        PERCENT
    }

    public record Spec(String name, double min, double max, Kind kind) {
        /**
         * Rounds through EpDecimalMath.proxy: 2.4 gives 2, 0.3 gives 1, and 0 gives 0.
         */
        public int proxy(double value) {
            return EpDecimalMath.proxy(value);
        }
    }

    private DecimalEpRuleManager() {
    }

    public static Map<String, Spec> specs() {
        return SPECS;
    }

    public static Spec spec(String name) {
        return name == null ? null : SPECS.get(name);
    }

    public static boolean supported(String name) {
        return spec(name) != null;
    }

    /**
     * Unsupported names are ignored here, so only registered rule keys reach the saved data
     * through this entry point.
     */
    public static void set(MinecraftServer server, String rule, double value, int proxy) {
        if (server == null || !supported(rule)) {
            return;
        }
        DecimalEpRuleData.get(server).set(rule, value, proxy);
    }

    public static boolean has(MinecraftServer server, String rule) {
        return server != null && supported(rule) && DecimalEpRuleData.get(server).has(rule);
    }

    public static double value(MinecraftServer server, String rule, double fallback) {
        if (server == null || !supported(rule)) {
            return fallback;
        }
        return DecimalEpRuleData.get(server).value(rule, fallback);
    }

    public static int proxy(MinecraftServer server, String rule, int fallback) {
        if (server == null || !supported(rule)) {
            return fallback;
        }
        return DecimalEpRuleData.get(server).proxy(rule, fallback);
    }

    /**
     * Reports whether any rule could affect this kill, using the same victim classification as
     * gainCorrection. It checks only whether a rule is set, so a rule whose value equals its proxy
     * still counts. An awakened killer always counts.
     */
    public static boolean hasGainOverride(ServerPlayer player, LivingEntity victim) {
        if (player == null || victim == null || player.getServer() == null) {
            return false;
        }
        MinecraftServer server = player.getServer();
        DecimalEpRuleData data = DecimalEpRuleData.get(server);
        if (data.has(EP_GAIN_MULTIPLIER) || data.has(EP_GAIN)) {
            return true;
        }
        if (victim instanceof Player) {
            if (data.has(PLAYER_EP)) {
                return true;
            }
        } else {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
            // An unregistered type gets the empty namespace and so falls under moddedEP.
            String namespace = id == null ? "" : id.getNamespace();
            if ("minecraft".equals(namespace) && data.has(VANILLA_EP)) {
                return true;
            }
            if ("tensura".equals(namespace) && data.has(TENSURA_EP)) {
                return true;
            }
            if (!"minecraft".equals(namespace) && !"tensura".equals(namespace) && data.has(MODDED_EP)) {
                return true;
            }
        }
        if (victim.getPersistentData().getBoolean(SPAWNER_TAG) && data.has(SPAWNER_EP)) {
            return true;
        }
        return CosmicAwakeningManager.isAwakened(player);
    }

    /**
     * Multiplies the per-rule ratios that apply to this kill. For example, epGainMultiplier 1.5
     * with proxy 2 gives 0.75, and vanillaEP 12.5 with proxy 13 gives about 0.9615, so a vanilla
     * kill is scaled by about 0.721. The client side and a missing server both yield 1.
     */
    public static double gainCorrection(LivingEntity victim, LivingEntity recipient) {
        if (victim == null || recipient == null || recipient.level().isClientSide()) {
            return 1.0D;
        }
        MinecraftServer server = recipient.level().getServer();
        if (server == null) {
            return 1.0D;
        }
        double correction = correction(server, EP_GAIN_MULTIPLIER);
        correction *= correction(server, EP_GAIN);

        if (victim instanceof Player) {
            correction *= correction(server, PLAYER_EP);
        } else {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
            String namespace = id == null ? "" : id.getNamespace();
            if ("minecraft".equals(namespace)) {
                correction *= correction(server, VANILLA_EP);
            } else if ("tensura".equals(namespace)) {
                correction *= correction(server, TENSURA_EP);
            } else {
                correction *= correction(server, MODDED_EP);
            }
        }

        if (victim.getPersistentData().getBoolean(SPAWNER_TAG)) {
            correction *= correction(server, SPAWNER_EP);
        }
        // The awakening factor is CosmicAwakeningManager's raw multiplier, not a desired/proxy
        // ratio.
        if (recipient instanceof ServerPlayer player && CosmicAwakeningManager.isAwakened(player)) {
            correction *= CosmicAwakeningManager.epGainMultiplier(player);
        }
        // A non-finite product falls back to 1, while a negative one is clamped to 0.
        if (!Double.isFinite(correction)) {
            return 1.0D;
        }
        return Math.max(0.0D, correction);
    }

    /**
     * An unset rule contributes 1. A desired value of 0 or less contributes 0, which removes the
     * gain entirely.
     */
    private static double correction(MinecraftServer server, String rule) {
        DecimalEpRuleData data = DecimalEpRuleData.get(server);
        if (!data.has(rule)) {
            return 1.0D;
        }
        double desired = data.value(rule, 0.0D);
        int proxy = data.proxy(rule, 0);
        return EpDecimalMath.correction(desired, proxy);
    }

    /**
     * A stored decimal is used directly rather than as a ratio. Otherwise the integer game rule
     * applies, and both are clamped at 0.
     */
    public static double cosmicMultiplier(ServerPlayer player) {
        if (player == null) {
            return 1.0D;
        }
        MinecraftServer server = player.getServer();
        if (server != null && DecimalEpRuleData.get(server).has(COSMIC_EP_MULTIPLIER)) {
            return Math.max(0.0D, DecimalEpRuleData.get(server).value(COSMIC_EP_MULTIPLIER, 1.0D));
        }
        return Math.max(0.0D, player.level().getGameRules().getInt(ModGameRules.COSMIC_AWAKENING_EP_MULTIPLIER));
    }

    /**
     * The flag lives in the mob's persistent data, where gainCorrection and hasGainOverride read
     * it to apply spawnerEP.
     */
    public static void markSpawnerSpawn(Mob mob, MobSpawnType spawnType) {
        if (mob != null && spawnType == MobSpawnType.SPAWNER) {
            mob.getPersistentData().putBoolean(SPAWNER_TAG, true);
        }
    }

    /**
     * Snapshots the base max EP together with the rule's value and proxy, so a rule change between
     * death and the correction does not change the result. If the rule is unset or the read
     * throws, nothing is written.
     */
    public static void captureDeathBaseEp(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }
        DecimalEpRuleData data = DecimalEpRuleData.get(player.getServer());
        if (!data.has(EP_DEATH_PENALTY)) {
            return;
        }
        CompoundTag persisted = persisted(player);
        double before;
        try {
            before = Math.max(0.0D, EnergyHelper.getBaseMaxEP(player));
        } catch (RuntimeException ignored) {
            return;
        }
        persisted.putDouble(PRE_DEATH_EP, before);
        persisted.putDouble(PRE_DEATH_VALUE, data.value(EP_DEATH_PENALTY, 0.0D));
        persisted.putInt(PRE_DEATH_PROXY, data.proxy(EP_DEATH_PENALTY, 0));
    }

    /**
     * This is one-shot: the snapshot keys are removed before any check, so a repeated call finds
     * nothing to apply.
     */
    public static void applyDeathPenaltyCorrection(ServerPlayer player) {
        if (player == null) {
            return;
        }
        CompoundTag persisted = persisted(player);
        if (!persisted.contains(PRE_DEATH_EP)) {
            return;
        }
        double before = persisted.getDouble(PRE_DEATH_EP);
        double desired = Math.max(0.0D, Math.min(100.0D, persisted.getDouble(PRE_DEATH_VALUE)));
        int proxy = Math.max(0, persisted.getInt(PRE_DEATH_PROXY));
        persisted.remove(PRE_DEATH_EP);
        persisted.remove(PRE_DEATH_VALUE);
        persisted.remove(PRE_DEATH_PROXY);
        // Skips when there is no usable base or proxy, or when the desired percent already equals
        // the integer proxy. Otherwise, with before 1000, after 900, proxy 10 and desired 2.5, the
        // loss of 100 is scaled by 0.25, giving a target of 975.
        if (!Double.isFinite(before) || before <= 0.0D || proxy <= 0 || Math.abs(desired - proxy) < 1.0e-9D) {
            return;
        }
        double after;
        try {
            after = Math.max(0.0D, EnergyHelper.getBaseMaxEP(player));
        } catch (RuntimeException ignored) {
            return;
        }
        double target = EpDecimalMath.correctedDeathTarget(before, after, desired, proxy);
        // Differences below 1e-6 are not written back.
        if (!Double.isFinite(target) || Math.abs(target - after) < 1.0e-6D) {
            return;
        }
        try {
            EnergyHelper.setBaseMaxEP(player, target);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Returns the live nested tag, creating it first if it is absent, so writes to the result land
     * in the player's persistent data.
     */
    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains(PLAYER_PERSISTED)) {
            root.put(PLAYER_PERSISTED, new CompoundTag());
        }
        return root.getCompound(PLAYER_PERSISTED);
    }

    /**
     * Whole numbers print without decimals, so 3.0 gives "3". Other values are rounded to six
     * places and trailing zeros and the dot are trimmed: 2.5 gives "2.5" and 0.0000001 gives "0".
     * Non-finite input gives "0".
     */
    public static String format(double value) {
        if (!Double.isFinite(value)) {
            return "0";
        }
        if (Math.rint(value) == value) {
            return Long.toString((long) value);
        }
        String text = String.format(Locale.ROOT, "%.6f", value);
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '0') {
            end--;
        }
        if (end > 0 && text.charAt(end - 1) == '.') {
            end--;
        }
        return text.substring(0, end);
    }
}
