// Stand-in for AE2: what a terminal menu is opened on.
package appeng.api.storage;

import appeng.api.util.IConfigManager;
import appeng.menu.ISubMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface ITerminalHost {
    MEStorage getInventory();

    ILinkStatus getLinkStatus();

    IConfigManager getConfigManager();

    void returnToMainMenu(Player player, ISubMenu subMenu);

    ItemStack getMainMenuIcon();
}
