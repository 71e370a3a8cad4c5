// Stand-in for AE2: a node in a grid.
package appeng.api.networking;

import java.util.UUID;

public interface IGridNode {
    IGrid getGrid();

    Object getOwner();

    double getIdlePowerUsage();

    UUID getOwningPlayerProfileId();
}
