// Stand-in for AE2: a node a block entity owns, configured before create() and gone after destroy().
package appeng.api.networking;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * AE2's IManagedGridNode declares more methods, such as isActive and isOnline; this stub has none
 * of them.
 */
public interface IManagedGridNode {
    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setIdlePowerUsage(double power);

    IManagedGridNode setVisualRepresentation(ItemStack stack);

    <T> IManagedGridNode addService(Class<T> type, T service);

    void setOwningPlayer(Player player);

    void create(Level level, BlockPos pos);

    void destroy();

    IGridNode getNode();

    IGrid getGrid();

    void saveToNBT(CompoundTag tag);

    void loadFromNBT(CompoundTag tag);
}
