// Stand-in for NeoForge: item handler helpers.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    // Fills slots already holding the same item first, then empty slots; returns what did not fit.
    public static ItemStack insertItemStacked(IItemHandler inv, ItemStack stack, boolean simulate) {
        if (inv == null || stack.isEmpty()) return stack;
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < inv.getSlots() && !stack.isEmpty(); i++) {
                ItemStack cur = inv.getStackInSlot(i);
                if (pass == 0 ? !cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack) : cur.isEmpty())
                    stack = inv.insertItem(i, stack, simulate);
            }
        return stack;
    }
}
