// Stand-in for AE2: opening a menu records its type and host for the player (no menu is built).
package appeng.menu;

import appeng.menu.locator.MenuHostLocator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    /** The last menu opened per player UUID. */
    public static final Map<UUID, Opened> OPENED = new HashMap<>();

    public record Opened(MenuType<?> type, Object host, MenuHostLocator locator) {}

    private MenuOpener() {}

    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        Object host = locator.locate(player, Object.class);
        if (host == null) return false;
        OPENED.put(player.getUUID(), new Opened(type, host, locator));
        return true;
    }

    public static void returnTo(MenuType<?> type, Player player, MenuHostLocator locator) { open(type, player, locator); }
}
