// Stand-in for AE2: a fixed slot inventory that tells its host of changes and saves its stacks.
package appeng.util.inv;

import appeng.api.inventories.InternalInventory;
import java.util.Arrays;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class AppEngInternalInventory implements InternalInventory {
    private final InternalInventoryHost host;
    private final ItemStack[] stacks;

    public AppEngInternalInventory(InternalInventoryHost host, int size) {
        this.host = host;
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override public int size() { return stacks.length; }
    @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        stacks[slot] = stack;
        if (!host.isClientSide()) host.saveChangedInventory(this);
    }

    public void writeToNBT(CompoundTag tag, String name, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].isEmpty()) continue;
            CompoundTag c = new CompoundTag();
            c.putInt("Slot", i);
            c.put("Item", stacks[i].save(registries));
            list.add(c);
        }
        tag.put(name, list);
    }

    public void readFromNBT(CompoundTag tag, String name, HolderLookup.Provider registries) {
        Arrays.fill(stacks, ItemStack.EMPTY);
        ListTag list = tag.getList(name, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            stacks[c.getInt("Slot")] = ItemStack.parseOptional(registries, c.getCompound("Item"));
        }
    }
}
