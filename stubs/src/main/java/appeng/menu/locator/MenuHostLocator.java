// Stand-in for AE2: finds the host a menu is opened on.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;

public interface MenuHostLocator {
    <T> T locate(Player player, Class<T> hostInterface);
}
