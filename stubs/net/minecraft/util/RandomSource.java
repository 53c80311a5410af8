// Stand-in (stubs/) for Minecraft's RandomSource over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) { random = new Random(seed); }

    public static RandomSource create() { return new RandomSource(System.nanoTime()); }
    public static RandomSource create(long seed) { return new RandomSource(seed); }

    public int nextInt(int bound) { return random.nextInt(bound); }
    public int nextInt(int origin, int bound) { return origin >= bound ? origin : origin + random.nextInt(bound - origin); }
    public int nextIntBetweenInclusive(int origin, int bound) { return nextInt(origin, bound + 1); }
    public long nextLong() { return random.nextLong(); }
    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
    public double nextGaussian() { return random.nextGaussian(); }
    public boolean nextBoolean() { return random.nextBoolean(); }
    public void setSeed(long seed) { random.setSeed(seed); }
}
