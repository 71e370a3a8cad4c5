// Stand-in for AE2: makes managed nodes, connects nodes into grids, finds node hosts in the world.
package appeng.api.networking;

import appeng.me.Grid;
import appeng.me.GridNode;
import appeng.me.ManagedGridNode;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class GridHelper {
    private GridHelper() {}

    public static IInWorldGridNodeHost getNodeHost(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof IInWorldGridNodeHost host ? host : null;
    }

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new ManagedGridNode(owner, listener);
    }

    /** Links two nodes; their grids merge. Throws if they are already linked. */
    public static void createConnection(IGridNode a, IGridNode b) { Grid.connect((GridNode) a, (GridNode) b); }

    /** Runs the callback on the next server tick, if the block entity is still there. */
    public static <T extends BlockEntity> void onFirstTick(T be, Consumer<? super T> callback) {
        if (be.getLevel() instanceof ServerLevel level)
            level.getServer().execute(() -> { if (!be.isRemoved()) callback.accept(be); });
    }
}
