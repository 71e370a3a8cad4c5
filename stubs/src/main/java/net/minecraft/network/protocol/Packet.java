// Stand-in for Minecraft: Packet (nothing is sent over a wire here).
package net.minecraft.network.protocol;

public interface Packet<T> {}
