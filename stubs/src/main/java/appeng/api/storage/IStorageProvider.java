// Stand-in for AE2: a node service that mounts storages into its grid.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;
import appeng.me.GridNode;

public interface IStorageProvider {
    void mountInventories(IStorageMounts mounts);

    /** Asks the node's provider to mount its storages again. */
    static void requestUpdate(IManagedGridNode node) {
        if (node.getNode() instanceof GridNode n) n.remount();
    }
}
