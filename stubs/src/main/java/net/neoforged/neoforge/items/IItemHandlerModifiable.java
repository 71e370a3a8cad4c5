// Stand-in for NeoForge: an item handler whose slots can be set directly; insert and extract go through them.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);

    /**
     * NeoForge gives IItemHandlerModifiable no default insert or extract; here implementers that
     * do not override them get these, built on setStackInSlot.
     */
    @Override
    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (!isItemValid(slot, stack)) return stack;
        ItemStack cur = getStackInSlot(slot);
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!cur.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(cur, stack)) return stack;
            room -= cur.getCount();
        }
        int n = Math.min(room, stack.getCount());
        if (n <= 0) return stack;
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(cur.getCount() + n));
        return n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
    }

    @Override
    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack cur = getStackInSlot(slot);
        int n = Math.min(amount, Math.min(cur.getCount(), cur.getMaxStackSize()));
        if (cur.isEmpty() || n <= 0) return ItemStack.EMPTY;
        if (!simulate) setStackInSlot(slot, n == cur.getCount() ? ItemStack.EMPTY : cur.copyWithCount(cur.getCount() - n));
        return cur.copyWithCount(n);
    }
}
