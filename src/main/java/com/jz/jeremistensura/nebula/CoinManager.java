/*
 * Stores each player's coin balance as a long inside a nested compound in the player's persistent
 * data. Balances are clamped to 0..MAX_COINS on both read and write. Reads work on a copy of the
 * nested compound, so every change goes through set, which writes the edited copy back. add, take
 * and pay are built on balance and set, and pay debits the sender before crediting the recipient.
 * scenarioReward turns a grade into a reward, and copyAll carries a balance over to a replacement
 * player object.
 */
package com.jz.jeremistensura.nebula;

import com.jz.jeremistensura.config.NebulaConfig;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/**
 * The common Nebula currency, stored in the player's persisted data.
 */
public final class CoinManager {
    private static final String PLAYER_PERSISTED = "PlayerPersisted";
    private static final String COINS = "JeremisCoins";

    public static final long MAX_COINS = 9_000_000_000_000_000L;

    private CoinManager() {
    }

    public static long balance(ServerPlayer player) {
        if (player == null) {
            return 0L;
        }
        // A missing key reads as 0, and a stored value outside the range is clamped on read
        // without being rewritten.
        return CoinArithmetic.clamp(persisted(player).getLong(COINS), MAX_COINS);
    }

    public static long set(ServerPlayer player, long amount) {
        if (player == null) {
            return 0L;
        }
        long value = CoinArithmetic.clamp(amount, MAX_COINS);
        CompoundTag persisted = persisted(player);
        persisted.putLong(COINS, value);
        save(player, persisted);
        return value;
    }

    public static long add(ServerPlayer player, long amount) {
        if (player == null || amount == 0L) {
            // A null player yields 0 through balance, and a zero amount returns the balance
            // without writing.
            return balance(player);
        }
        // A negative amount also works here and stops at 0, whereas take refuses a shortfall.
        return set(player, CoinArithmetic.apply(balance(player), amount, MAX_COINS));
    }

    public static boolean take(ServerPlayer player, long amount) {
        if (amount < 0L || balance(player) < amount) {
            return false;
        }
        set(player, balance(player) - amount);
        return true;
    }

    public static boolean pay(ServerPlayer sender, ServerPlayer recipient, long amount) {
        if (sender == null || recipient == null || sender == recipient || amount <= 0L) {
            return false;
        }
        // Debiting first means a failed take leaves both balances untouched; the recipient's
        // credit then saturates at MAX_COINS.
        if (!take(sender, amount)) {
            return false;
        }
        add(recipient, amount);
        return true;
    }

    /**
     * Converts a scenario grade into a whole-number reward: the configured base multiplied by a rank weight.
     */
    public static int scenarioReward(String rawGrade) {
        String grade = rawGrade == null ? "" : rawGrade.toLowerCase(Locale.ROOT);
        int base = NebulaConfig.scenarioCoinBase();
        // Order matters: "quasi" is tested before "myth", so "quasi-myth" gets 60, and single
        // letters must match exactly; for example, base 10 with grade "A" gives 80.
        int multiplier = grade.contains("quasi") ? 60
                : grade.contains("myth") ? 100
                : grade.contains("narrative") || grade.contains("legend") ? 35
                : grade.contains("historical") ? 20
                : grade.equals("s") ? 12
                : grade.equals("a") ? 8
                : grade.equals("b") ? 5
                : grade.equals("c") ? 3
                : grade.equals("d") || grade.equals("e") ? 2 : 1;
        // Multiplying in long and clamping to 0..Integer.MAX_VALUE keeps the result from
        // overflowing int or going negative with a negative base.
        long value = (long) base * multiplier;
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, value));
    }

    public static void copyAll(ServerPlayer original, ServerPlayer clone) {
        if (original == null || clone == null) {
            return;
        }
        set(clone, balance(original));
    }

    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // Because a copy is returned, edits to the result have no effect until save stores them.
        return root.contains(PLAYER_PERSISTED, Tag.TAG_COMPOUND)
                ? root.getCompound(PLAYER_PERSISTED).copy()
                : new CompoundTag();
    }

    private static void save(ServerPlayer player, CompoundTag persisted) {
        // Replaces the whole nested compound with the edited copy.
        player.getPersistentData().put(PLAYER_PERSISTED, persisted);
    }
}
