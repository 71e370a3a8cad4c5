// Stand-in for Minecraft: RandomSource, a seeded random generator.
package net.minecraft.util;

import java.util.Random;

/**
 * Has only four draws; Minecraft's RandomSource also offers nextFloat, nextGaussian, fork and
 * more.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
            @Override public double nextDouble() { return r.nextDouble(); }
        };
    }

    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    double nextDouble();
}
