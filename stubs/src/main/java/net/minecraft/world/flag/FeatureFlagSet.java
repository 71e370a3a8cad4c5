// Stand-in for Minecraft: net.minecraft.world.flag.FeatureFlagSet
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {}
}
