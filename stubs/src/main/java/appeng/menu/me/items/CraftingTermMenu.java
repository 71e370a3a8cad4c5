// Stand-in for AE2: the crafting terminal menu; only its type is used (MenuOpener records it).
package appeng.menu.me.items;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class CraftingTermMenu extends AbstractContainerMenu {
    public static final MenuType<CraftingTermMenu> TYPE = new MenuType<>(CraftingTermMenu::new, FeatureFlags.DEFAULT_FLAGS);

    public CraftingTermMenu(int id, Inventory inventory) { super(TYPE, id); }

    /**
     * Always valid, and shift-click moves nothing in this stub, unlike AE2's menu, which checks
     * its host and moves stacks.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override public boolean stillValid(Player player) { return true; }
}
