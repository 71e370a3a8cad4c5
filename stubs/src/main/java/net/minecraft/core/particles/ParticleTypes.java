// Stand-in for Minecraft: ParticleTypes src names.
package net.minecraft.core.particles;

/**
 * Only three types, none of them registered.
 */
public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType();
    public static final SimpleParticleType CLOUD = new SimpleParticleType();
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType();
}
