/*
 * Turns a sealed percentage into the usable share of a maximum and clamps current values beneath
 * that reduced ceiling.
 */
package com.jz.jeremistensura.skill;

/** Pure, testable helpers for 0–99 percent max-capability restrictions. */
public final class LimiterMath {
    private LimiterMath() {}

    public static int percent(int requested, int cap) {
        return Math.max(0, Math.min(cap, requested));
    }

    public static double remaining(int sealedPercent) {
        // Sealing is capped at 99, so something always remains: 150 gives (100 - 99) / 100 = 0.01.
        return (100 - percent(sealedPercent, 99)) / 100.0D;
    }

    public static double ceiling(double trueMaximum, int sealedPercent) {
        if (!Double.isFinite(trueMaximum) || trueMaximum <= 0.0D) return 0.0D;
        return trueMaximum * remaining(sealedPercent);
    }

    public static double clamp(double current, double ceiling) {
        // Non-finite input yields 0 rather than propagating NaN or infinity.
        if (!Double.isFinite(current) || !Double.isFinite(ceiling)) return 0D;
        return Math.max(0.0D, Math.min(current, Math.max(0.0D, ceiling)));
    }
}
