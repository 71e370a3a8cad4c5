// Stand-in for Minecraft: a readable level (heights, build limits, loaded positions).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);
    default int getMinBuildHeight() { return -64; }
    default int getMaxBuildHeight() { return 320; }
    default boolean isLoaded(BlockPos pos) { return true; }
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
}
