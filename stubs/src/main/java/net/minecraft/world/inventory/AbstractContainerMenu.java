// Stand-in for Minecraft: net.minecraft.world.inventory.AbstractContainerMenu (syncTo stands in for the network sync)
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> data = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /**
     * A menu built with a null type, as InventoryMenu is, gets null here, where the game throws
     * UnsupportedOperationException.
     */
    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData d) { data.add(d); }

    public boolean clickMenuButton(Player player, int id) { return false; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** A click on a slot as the server gets it; only the shift-click (QUICK_MOVE) is played here, repeated as the game does. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type != ClickType.QUICK_MOVE || slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (!slot.mayPickup(player)) return;
        ItemStack moved = quickMoveStack(player, slotId);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
    }

    public abstract boolean stillValid(Player player);

    /**
     * Empty here; the game's version hands the item held on the cursor back to the player, a stack
     * this stub does not keep.
     */
    public void removed(Player player) {}

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((l, p) -> l.getBlockState(p).is(block)
                && player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) <= 64.0, true);
    }

    /** Copies slot items and data slots (as the game's packets do, data as 16-bit values) into the client's menu. */
    public void syncTo(AbstractContainerMenu client) {
        for (int i = 0; i < slots.size() && i < client.slots.size(); i++) {
            ItemStack s = slots.get(i).getItem();
            Slot c = client.slots.get(i);
            if (!ItemStack.matches(s, c.getItem())) c.set(s.copy());
        }
        for (int k = 0; k < data.size() && k < client.data.size(); k++)
            for (int i = 0; i < data.get(k).getCount(); i++) client.data.get(k).set(i, (short) data.get(k).get(i));
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack cur = slot.getItem();
                if (cur.isEmpty() || !ItemStack.isSameItemSameComponents(stack, cur)) continue;
                int max = slot.getMaxStackSize(cur);
                int n = Math.min(stack.getCount(), max - cur.getCount());
                if (n > 0) {
                    stack.shrink(n);
                    cur.grow(n);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
