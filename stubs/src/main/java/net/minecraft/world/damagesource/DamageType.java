// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageType
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
