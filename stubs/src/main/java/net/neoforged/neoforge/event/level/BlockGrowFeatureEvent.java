// Stand-in for NeoForge: fired when a sapling is about to grow into its tree; cancelled = no tree.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockGrowFeatureEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final RandomSource random;
    private final BlockPos pos;

    public BlockGrowFeatureEvent(Level level, RandomSource random, BlockPos pos) {
        this.level = level;
        this.random = random;
        this.pos = pos;
    }

    public Level getLevel() { return level; }

    public RandomSource getRandom() { return random; }

    public BlockPos getPos() { return pos; }
}
