// Stand-in for Minecraft: the fluid held in a block position (type, amount, source or not).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain fields here; Minecraft's FluidState is a state holder read through LEVEL and FALLING
 * properties.
 */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() { return type; }
    public int getAmount() { return amount; }
    boolean falling() { return falling; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return type instanceof FlowingFluid f && f.isSourceFluid(); }
    public boolean is(Fluid fluid) { return type == fluid; }

    public BlockState createLegacyBlock() { return type instanceof FlowingFluid f ? f.legacyBlock(this) : Blocks.AIR.defaultBlockState(); }

    @Override public String toString() { return type + (isSource() ? "" : "[amount=" + amount + "]"); }
}
