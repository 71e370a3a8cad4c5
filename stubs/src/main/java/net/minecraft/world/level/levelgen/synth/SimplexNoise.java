// Stand-in for Minecraft: 2D simplex noise over a permutation table shuffled from the given random (same seed, same noise).
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    private static final int[][] GRADIENT = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {1, 0}, {-1, 0},
            {0, 1}, {0, -1}, {0, 1}, {0, -1}};
    private static final double SQRT_3 = Math.sqrt(3.0);
    private static final double F2 = 0.5 * (SQRT_3 - 1.0);
    private static final double G2 = (3.0 - SQRT_3) / 6.0;
    private final int[] p = new int[512];

    /**
     * Minecraft first draws three offset doubles from the random before shuffling, so the same
     * seed gives a different table here; this stub also has no offsets and no 3D getValue.
     */
    public SimplexNoise(RandomSource random) {
        for (int i = 0; i < 256; i++) p[i] = i;
        for (int i = 0; i < 256; i++) {
            int j = random.nextInt(256 - i) + i;
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        System.arraycopy(p, 0, p, 256, 256);
    }

    /** Noise in about -1..1, smooth in x and y. */
    public double getValue(double x, double y) {
        double s = (x + y) * F2;
        int i = (int) Math.floor(x + s), j = (int) Math.floor(y + s);
        double t = (i + j) * G2;
        double x0 = x - (i - t), y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0, j1 = 1 - i1;
        double x1 = x0 - i1 + G2, y1 = y0 - j1 + G2;
        double x2 = x0 - 1.0 + 2.0 * G2, y2 = y0 - 1.0 + 2.0 * G2;
        int ii = i & 255, jj = j & 255;
        double n0 = corner(p[ii + p[jj]] % 12, x0, y0);
        double n1 = corner(p[ii + i1 + p[jj + j1]] % 12, x1, y1);
        double n2 = corner(p[ii + 1 + p[jj + 1]] % 12, x2, y2);
        return 70.0 * (n0 + n1 + n2);
    }

    private static double corner(int g, double x, double y) {
        double t = 0.5 - x * x - y * y;
        if (t < 0) return 0;
        t *= t;
        return t * t * (GRADIENT[g][0] * x + GRADIENT[g][1] * y);
    }
}
