// Stand-in for AE2: whether a terminal reaches its grid, and why not.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;
import net.minecraft.network.chat.Component;

public interface ILinkStatus {
    boolean connected();

    Component statusDescription();

    static ILinkStatus ofDisconnected(Component why) { return new Status(false, why); }

    static ILinkStatus ofManagedNode(IManagedGridNode node) { return new Status(node.getNode() != null, null); }

    record Status(boolean connected, Component statusDescription) implements ILinkStatus {}
}
