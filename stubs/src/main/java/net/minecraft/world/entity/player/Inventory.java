// Stand-in for Minecraft: net.minecraft.world.entity.player.Inventory (36 main slots, 4 armor, 1 offhand)
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> slots(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.EMPTY);
        return Arrays.asList(a);
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private boolean fits(ItemStack have, ItemStack stack) {
        return !have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack) && have.isStackable()
                && have.getCount() < getMaxStackSize(have);
    }

    private int slotWithRoom(ItemStack stack) {
        if (fits(getItem(selected), stack)) return selected;
        if (fits(getItem(40), stack)) return 40;
        for (int i = 0; i < items.size(); i++) if (fits(items.get(i), stack)) return i;
        return -1;
    }

    /** Adds what fits, leaving the rest in stack; true when all of it went in (creative players take everything). */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        while (!stack.isEmpty()) {
            int slot = slotWithRoom(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) break;
            ItemStack have = getItem(slot);
            if (have.isEmpty()) {
                setItem(slot, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
            } else {
                int n = Math.min(stack.getCount(), getMaxStackSize(have) - have.getCount());
                have.grow(n);
                stack.shrink(n);
            }
        }
        if (!stack.isEmpty() && player.isCreative()) stack.setCount(0);
        return stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) player.drop(stack, false);
    }

    private List<ItemStack> compartment(int[] slot) {
        for (List<ItemStack> c : compartments) {
            if (slot[0] < c.size()) return c;
            slot[0] -= c.size();
        }
        return null;
    }

    @Override public int getContainerSize() { return 41; }

    @Override
    public boolean isEmpty() { return compartments.stream().allMatch(c -> c.stream().allMatch(ItemStack::isEmpty)); }

    @Override
    public ItemStack getItem(int slot) {
        int[] s = {slot};
        List<ItemStack> c = compartment(s);
        return c == null ? ItemStack.EMPTY : c.get(s[0]);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int[] s = {slot};
        List<ItemStack> c = compartment(s);
        return c == null ? ItemStack.EMPTY : ContainerHelper.removeItem(c, s[0], amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] s = {slot};
        List<ItemStack> c = compartment(s);
        return c == null ? ItemStack.EMPTY : ContainerHelper.takeItem(c, s[0]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] s = {slot};
        List<ItemStack> c = compartment(s);
        if (c != null) c.set(s[0], stack);
    }

    /**
     * Empty here; Minecraft's version increments a change counter.
     */
    @Override public void setChanged() {}
    /**
     * Always true here; Minecraft's checks that the given player is near the inventory's owner.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { compartments.forEach(c -> c.replaceAll(s -> ItemStack.EMPTY)); }
}
