// Stand-in for Minecraft: SimpleParticleType.
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {}
