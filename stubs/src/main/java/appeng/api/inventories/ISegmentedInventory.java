// Stand-in for AE2: a host exposing named sub-inventories.
package appeng.api.inventories;

import net.minecraft.resources.ResourceLocation;

public interface ISegmentedInventory {
    InternalInventory getSubInventory(ResourceLocation id);
}
