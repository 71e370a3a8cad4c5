// Stand-in for AE2: a block entity's node; create() makes it (joining neighbours on exposed sides), destroy() removes it.
package appeng.me;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * There is no power, channel or ticking logic here; create and destroy only change grid membership
 * and mounted storage.
 */
public final class ManagedGridNode implements IManagedGridNode {
    final Object owner;
    private final IGridNodeListener<Object> listener;
    final Map<Class<?>, Object> services = new HashMap<>();
    private boolean inWorld;
    private Set<Direction> exposed = EnumSet.allOf(Direction.class);
    double idlePower;
    UUID player;
    private GridNode node;

    @SuppressWarnings("unchecked")
    public <T> ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = (IGridNodeListener<Object>) listener;
    }

    @Override public IManagedGridNode setInWorldNode(boolean inWorld) { this.inWorld = inWorld; return this; }
    @Override public IManagedGridNode setExposedOnSides(Set<Direction> sides) { exposed = sides; return this; }
    @Override public IManagedGridNode setIdlePowerUsage(double power) { idlePower = power; return this; }
    /**
     * The stack is ignored here, whereas AE2 keeps it as the node's visual representation.
     */
    @Override public IManagedGridNode setVisualRepresentation(ItemStack stack) { return this; }
    @Override public <T> IManagedGridNode addService(Class<T> type, T service) { services.put(type, service); return this; }

    @Override
    public void setOwningPlayer(Player p) {
        player = p.getUUID();
        if (node != null) listener.onSaveChanges(owner, node);
    }

    @Override
    public void create(Level level, BlockPos pos) {
        node = new GridNode(this);
        new Grid(node);
        node.remount();
        if (!inWorld) return;
        for (Direction d : exposed) {
            IInWorldGridNodeHost host = GridHelper.getNodeHost(level, pos.relative(d));
            if (host != null && host.getGridNode(d.getOpposite()) instanceof GridNode other && other.grid != null
                    && other.managed.inWorld && other.managed.exposed.contains(d.getOpposite()) && !other.links.contains(node))
                Grid.connect(node, other);
        }
    }

    @Override
    public void destroy() {
        if (node != null) Grid.remove(node);
        node = null;
    }

    @Override public IGridNode getNode() { return node; }
    @Override public IGrid getGrid() { return node == null ? null : node.grid; }

    @Override
    public void saveToNBT(CompoundTag tag) {
        CompoundTag gn = new CompoundTag();
        if (player != null) gn.putString("owner", player.toString());
        tag.put("gn", gn);
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        String s = tag.getCompound("gn").getString("owner");
        player = s.isEmpty() ? null : UUID.fromString(s);
    }
}
