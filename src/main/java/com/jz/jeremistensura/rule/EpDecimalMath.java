/*
 * Pure arithmetic for decimal EP rules: rounds a decimal to its integer proxy, forms the
 * desired/proxy ratio, and rescales an observed gain or death loss by it. Each function returns a
 * neutral result (1, or the unchanged after value) for non-finite or unusable input.
 */
package com.jz.jeremistensura.rule;

public final class EpDecimalMath {
    private EpDecimalMath() {
    }

    /**
     * A positive value that rounds to 0, such as 0.4, is raised to 1 so that it keeps a nonzero
     * proxy. Very large values are capped at Integer.MAX_VALUE.
     */
    public static int proxy(double value) {
        if (!Double.isFinite(value) || value <= 0.0D) {
            return 0;
        }
        long rounded = Math.round(value);
        if (rounded <= 0L) {
            rounded = 1L;
        }
        return (int) Math.min(Integer.MAX_VALUE, rounded);
    }

    /**
     * A desired value of 0 or less returns 0, which cancels the gain. A missing proxy returns 1.
     * For example, desired 0.5 with proxy 1 gives 0.5.
     */
    public static double correction(double desired, int proxy) {
        if (!Double.isFinite(desired)) {
            return 1.0D;
        }
        if (desired <= 0.0D) {
            return 0.0D;
        }
        if (proxy <= 0) {
            return 1.0D;
        }
        double result = desired / proxy;
        return Double.isFinite(result) ? result : 1.0D;
    }

    /**
     * Only increases are scaled: before 100, after 110 and correction 0.5 give 105, while a loss
     * passes through unchanged.
     */
    public static double correctObservedGainTarget(double before, double after, double correction) {
        if (!Double.isFinite(before) || !Double.isFinite(after) || !Double.isFinite(correction)) {
            return after;
        }
        if (after <= before) {
            return after;
        }
        double gain = after - before;
        double factor = Math.max(0.0D, correction);
        double target = before + gain * factor;
        return Double.isFinite(target) ? Math.max(0.0D, target) : after;
    }

    /**
     * Only the loss is rescaled, with desired clamped to 0–100. For example, before 200, after
     * 180, desired 7.5 and proxy 8 give 200 − 20 × 0.9375 = 181.25.
     */
    public static double correctedDeathTarget(double before, double after, double desiredPercent, int proxyPercent) {
        if (!Double.isFinite(before) || !Double.isFinite(after) || before <= 0.0D) {
            return after;
        }
        if (proxyPercent <= 0 || Math.abs(desiredPercent - proxyPercent) < 1.0e-9D) {
            return after;
        }
        double integerLoss = Math.max(0.0D, before - after);
        if (integerLoss <= 0.0D) {
            return after;
        }
        double desired = Math.max(0.0D, Math.min(100.0D, desiredPercent));
        double target = before - integerLoss * (desired / proxyPercent);
        return Double.isFinite(target) ? Math.max(0.0D, target) : after;
    }
}
