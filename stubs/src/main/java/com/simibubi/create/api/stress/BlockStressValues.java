// Stand-in for Create: stress impacts, capacities and generated RPM per block.
package com.simibubi.create.api.stress;

import com.simibubi.create.api.registry.SimpleRegistry;
import java.util.function.DoubleSupplier;
import net.minecraft.world.level.block.Block;

public final class BlockStressValues {
    public static final SimpleRegistry<Block, DoubleSupplier> IMPACTS = new SimpleRegistry<>();
    public static final SimpleRegistry<Block, DoubleSupplier> CAPACITIES = new SimpleRegistry<>();
    public static final SimpleRegistry<Block, GeneratedRpm> RPM = new SimpleRegistry<>();

    private BlockStressValues() {}

    public static double getImpact(Block block) { DoubleSupplier s = IMPACTS.get(block); return s == null ? 0 : s.getAsDouble(); }

    public static double getCapacity(Block block) { DoubleSupplier s = CAPACITIES.get(block); return s == null ? 0 : s.getAsDouble(); }

    public record GeneratedRpm(int value, boolean mayGenerateLess) {}
}
