// Stand-in for AE2: a set of linked nodes; its storage service merges every storage its nodes mounted.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike AE2, the grid itself serves as its storage service and inventory, and it has no power or
 * channel accounting.
 */
public final class Grid implements IGrid, IStorageService, MEStorage {
    final Set<GridNode> nodes = new LinkedHashSet<>();

    /** A grid of every node reachable from start. */
    Grid(GridNode start) {
        List<GridNode> todo = new ArrayList<>(List.of(start));
        nodes.add(start);
        for (int i = 0; i < todo.size(); i++) {
            todo.get(i).grid = this;
            for (GridNode n : todo.get(i).links) if (nodes.add(n)) todo.add(n);
        }
    }

    public static void connect(GridNode a, GridNode b) {
        if (a == b || a.links.contains(b)) throw new IllegalStateException("Nodes are already connected");
        a.links.add(b);
        b.links.add(a);
        if (a.grid != b.grid) for (GridNode n : b.grid.nodes) { n.grid = a.grid; a.grid.nodes.add(n); }
    }

    /** Takes a node out; what stays linked splits into grids of its own. */
    static void remove(GridNode node) {
        Grid old = node.grid;
        old.nodes.remove(node);
        node.grid = null;
        for (GridNode n : node.links) n.links.remove(node);
        for (GridNode n : node.links) if (n.grid == old) new Grid(n);
        node.links.clear();
    }

    @Override public IStorageService getStorageService() { return this; }
    @Override public MEStorage getInventory() { return this; }

    private List<MEStorage> mounted() {
        List<MEStorage> all = new ArrayList<>();
        for (GridNode n : nodes) all.addAll(n.mounts);
        return all;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long done = 0;
        // Storages are filled in node order and then mount order, with no priorities; AE2 orders
        // grid storage by priority.
        for (MEStorage s : mounted()) if (done < amount) done += s.insert(what, amount - done, mode, source);
        return done;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long done = 0;
        for (MEStorage s : mounted()) if (done < amount) done += s.extract(what, amount - done, mode, source);
        return done;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) { for (MEStorage s : mounted()) s.getAvailableStacks(out); }
}
