// Stand-in for NeoForge: a menu slot backed by an item handler slot.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler handler;
    private final int slot;

    public SlotItemHandler(IItemHandler handler, int slot, int x, int y) {
        super(new SimpleContainer(0), slot, x, y);
        this.handler = handler;
        this.slot = slot;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && handler.isItemValid(slot, stack); }

    @Override
    public ItemStack getItem() { return handler.getStackInSlot(slot); }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) handler).setStackInSlot(slot, stack);
        setChanged();
    }

    @Override
    public int getMaxStackSize() { return handler.getSlotLimit(slot); }

    /**
     * NeoForge simulates inserting a full stack and adds what fits to the current count; this stub
     * takes the smaller limit.
     */
    @Override
    public int getMaxStackSize(ItemStack stack) { return Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize()); }

    @Override
    public boolean mayPickup(Player player) { return !handler.extractItem(slot, 1, true).isEmpty(); }

    @Override
    public ItemStack remove(int amount) { return handler.extractItem(slot, amount, false); }
}
