// Stand-in for Minecraft: a fluid with a source and a flowing form, with their states by amount.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid other;
    private final Supplier<LiquidBlock> block;
    private final FluidState[][] flowing = new FluidState[2][9];

    FlowingFluid(boolean source, Supplier<LiquidBlock> block) {
        this.source = source;
        this.block = block;
    }

    static FlowingFluid[] pair(Supplier<LiquidBlock> block) {
        FlowingFluid s = new FlowingFluid(true, block), f = new FlowingFluid(false, block);
        s.other = f;
        f.other = s;
        return new FlowingFluid[]{s, f};
    }

    @Override protected boolean isSourceFluid() { return source; }

    public FlowingFluid getSource() { return source ? this : other; }
    public FlowingFluid getFlowing() { return source ? other : this; }

    /**
     * falling is ignored here; Minecraft sets FALLING on the source state it returns.
     */
    public FluidState getSource(boolean falling) { return getSource().defaultFluidState(); }

    public FluidState getFlowing(int amount, boolean falling) {
        FlowingFluid f = getFlowing();
        FluidState[] row = f.flowing[falling ? 1 : 0];
        if (row[amount] == null) row[amount] = new FluidState(f, amount, falling);
        return row[amount];
    }

    @Override public boolean isSame(Fluid other) { return other == this || other == this.other; }

    @Override public Item getBucket() { return source ? super.getBucket() : other.getBucket(); }

    /** The liquid block state standing for this fluid state (level 0 for a source, 8 - amount flowing). */
    BlockState legacyBlock(FluidState s) {
        // Every falling state maps to level 8 here, while Minecraft gives a falling state 16 -
        // amount, which is 8 only for amount 8.
        int level = s.isSource() ? 0 : s.falling() ? 8 : 8 - s.getAmount();
        return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }
}
