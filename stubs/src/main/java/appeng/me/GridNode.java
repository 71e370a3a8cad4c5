// Stand-in for AE2: a created node: its links, its grid and the storages its provider mounted.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * AE2's GridNode also tracks power, channels and flags; this stub keeps only links, grid, mounts
 * and owner data.
 */
public final class GridNode implements IGridNode {
    final ManagedGridNode managed;
    final Set<GridNode> links = new LinkedHashSet<>();
    final List<MEStorage> mounts = new ArrayList<>();
    Grid grid;

    GridNode(ManagedGridNode managed) { this.managed = managed; }

    public void remount() {
        mounts.clear();
        if (managed.services.get(IStorageProvider.class) instanceof IStorageProvider p) p.mountInventories(mounts::add);
    }

    @Override public IGrid getGrid() { return grid; }
    @Override public Object getOwner() { return managed.owner; }
    @Override public double getIdlePowerUsage() { return managed.idlePower; }
    @Override public UUID getOwningPlayerProfileId() { return managed.player; }
}
