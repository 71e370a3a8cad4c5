// Stand-in for NeoForge: fired with the drops of a broken block; listeners may change them, cancelled = none.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockDropsEvent extends Event implements ICancellableEvent {
    private final BlockState state;
    private final List<ItemEntity> drops;
    private final Entity breaker;

    /**
     * level, pos, blockEntity and tool are ignored here, while NeoForge's event offers them
     * through getters.
     */
    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity,
            List<ItemEntity> drops, Entity breaker, ItemStack tool) {
        this.state = state;
        this.drops = drops;
        this.breaker = breaker;
    }

    public BlockState getState() { return state; }

    public List<ItemEntity> getDrops() { return drops; }

    public Entity getBreaker() { return breaker; }
}
