// Stand-in for AE2: locators for menu hosts.
package appeng.menu.locator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class MenuLocators {
    private MenuLocators() {}

    public static MenuHostLocator forBlockEntity(BlockEntity be) { return new BlockEntityLocator(be.getBlockPos()); }

    /** The block entity at a position of the player's level. */
    public record BlockEntityLocator(BlockPos pos) implements MenuHostLocator {
        @Override
        public <T> T locate(Player player, Class<T> hostInterface) {
            Object be = player.level().getBlockEntity(pos);
            return hostInterface.isInstance(be) ? hostInterface.cast(be) : null;
        }
    }
}
