// Stand-in for NeoForge: an item handler view of a vanilla Container (validity from canPlaceItem).
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) { this.inv = inv; }

    @Override
    public int getSlots() { return inv.getContainerSize(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return inv.getItem(slot); }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) { inv.setItem(slot, stack); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!isItemValid(slot, stack)) return stack;
        ItemStack cur = inv.getItem(slot);
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!cur.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(cur, stack)) return stack;
            room -= cur.getCount();
        }
        int n = Math.min(room, stack.getCount());
        if (n <= 0) return stack;
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(cur.getCount() + n));
            inv.setChanged();
        }
        return n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack cur = inv.getItem(slot);
        int n = Math.min(amount, Math.min(cur.getCount(), cur.getMaxStackSize()));
        if (cur.isEmpty() || n <= 0) return ItemStack.EMPTY;
        if (!simulate) {
            inv.setItem(slot, n == cur.getCount() ? ItemStack.EMPTY : cur.copyWithCount(cur.getCount() - n));
            inv.setChanged();
        }
        return cur.copyWithCount(n);
    }

    @Override
    public int getSlotLimit(int slot) { return inv.getMaxStackSize(); }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) { return inv.canPlaceItem(slot, stack); }
}
