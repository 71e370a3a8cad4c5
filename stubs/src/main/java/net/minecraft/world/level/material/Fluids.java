// Stand-in for Minecraft: the vanilla fluids, registered into BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

public final class Fluids {
    private Fluids() {}

    /**
     * Minecraft's empty fluid is an EmptyFluid, while this one is an anonymous Fluid subclass.
     */
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid() {
        @Override protected boolean isSourceFluid() { return false; }
    });
    private static final FlowingFluid[] WATERS = FlowingFluid.pair(() -> (LiquidBlock) Blocks.WATER);
    private static final FlowingFluid[] LAVAS = FlowingFluid.pair(() -> (LiquidBlock) Blocks.LAVA);
    public static final FlowingFluid FLOWING_WATER = Registry.register(BuiltInRegistries.FLUID, "flowing_water", WATERS[1]);
    public static final FlowingFluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", WATERS[0]);
    public static final FlowingFluid FLOWING_LAVA = Registry.register(BuiltInRegistries.FLUID, "flowing_lava", LAVAS[1]);
    public static final FlowingFluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", LAVAS[0]);
}
