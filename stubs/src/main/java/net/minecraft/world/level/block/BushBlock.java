// Stand-in for Minecraft: a small plant that survives on dirt-like blocks or farmland.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class BushBlock extends Block {
    static final TagKey<Block> DIRT = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("dirt"));

    public BushBlock(Properties properties) { super(properties); }

    /**
     * Unlike Minecraft, mayPlaceOn here gets only the state below, not the level and position.
     */
    protected boolean mayPlaceOn(BlockState below) { return below.is(DIRT) || below.is(Blocks.FARMLAND); }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return mayPlaceOn(level.getBlockState(pos.below())); }
}
