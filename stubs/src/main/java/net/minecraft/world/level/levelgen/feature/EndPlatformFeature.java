// Stand-in for Minecraft: the end spawn platform (5x5 obsidian floor with three air layers above).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class EndPlatformFeature {
    private EndPlatformFeature() {}

    /** pos is the platform's floor: obsidian at pos, air in the three cells above it, over x/z -2..2. */
    public static void createEndPlatform(ServerLevel level, BlockPos pos, boolean dropBlocks) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = 0; dy < 4; dy++) {
                    p.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    BlockState want = (dy == 0 ? Blocks.OBSIDIAN : Blocks.AIR).defaultBlockState();
                    if (level.getBlockState(p) == want) continue;
                    if (dropBlocks && !level.getBlockState(p).isAir()) level.destroyBlock(p, true, null);
                    level.setBlock(p, want, Block.UPDATE_ALL);
                }
    }
}
