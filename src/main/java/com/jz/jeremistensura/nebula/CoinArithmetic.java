/*
 * Keeps coin balances within 0 to a maximum, saturating at either end instead of overflowing when
 * a change is applied.
 */
package com.jz.jeremistensura.nebula;

/** Pure arithmetic for the shared currency ledger. */
public final class CoinArithmetic {
    private CoinArithmetic() {
    }

    public static long clamp(long balance, long maximum) {
        return Math.max(0L, Math.min(maximum, balance));
    }

    public static long apply(long currentBalance, long delta, long maximum) {
        long balance = clamp(currentBalance, maximum);
        // Comparing delta with maximum - balance avoids computing balance + delta, which could
        // overflow; for example, balance 5, maximum 10 and delta 7 give 10.
        if (delta > 0L && delta >= maximum - balance) {
            return maximum;
        }
        if (delta < 0L && delta <= -balance) {
            return 0L;
        }
        return balance + delta;
    }
}
