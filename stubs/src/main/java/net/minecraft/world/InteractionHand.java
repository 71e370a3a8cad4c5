// Stand-in for Minecraft: net.minecraft.world.InteractionHand
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
