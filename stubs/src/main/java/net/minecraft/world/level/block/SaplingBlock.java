// Stand-in for Minecraft: a sapling; bonemeal advances its stage, then fires the grow event and grows a plain trunk.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockGrowFeatureEvent;

/**
 * Unlike Minecraft, which grows a configured tree with leaves through a tree grower, this sapling
 * only places a bare log column, and it has no random tick to advance its stage.
 */
public class SaplingBlock extends BushBlock {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;

    public SaplingBlock(Properties properties) { super(properties); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(STAGE); }

    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        advanceTree(level, pos, state, random);
    }

    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) { level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_INVISIBLE); return; }
        if (NeoForge.EVENT_BUS.post(new BlockGrowFeatureEvent(level, random, pos)).isCanceled()) return;
        growTrunk(level, pos, random);
    }

    /** The tree: a column of this wood's log ({w}_sapling gives {w}_log), 4 to 6 high, where the cells above are free. */
    private void growTrunk(ServerLevel level, BlockPos pos, RandomSource random) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        ResourceLocation log = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().replace("_sapling", "_log"));
        if (!BuiltInRegistries.BLOCK.containsKey(log)) return;
        int h = 4 + random.nextInt(3);
        for (int i = 1; i < h; i++) if (!level.getBlockState(pos.above(i)).canBeReplaced()) return;
        BlockState trunk = BuiltInRegistries.BLOCK.get(log).defaultBlockState();
        for (int i = 0; i < h; i++) level.setBlock(pos.above(i), trunk, Block.UPDATE_ALL);
    }
}
