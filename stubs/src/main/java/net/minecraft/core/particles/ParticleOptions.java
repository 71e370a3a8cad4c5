// Stand-in for Minecraft: ParticleOptions (particles are not shown here).
package net.minecraft.core.particles;

public interface ParticleOptions {}
