// Stand-in for AE2: an item with its components, without a count.
package appeng.api.stacks;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Only item matching and stack copying exist here; AE2's AEItemKey also has members such as getId,
 * which this stub leaves out.
 */
public final class AEItemKey extends AEKey {
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) { this.stack = stack; }

    public static AEItemKey of(ItemStack stack) { return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1)); }

    public Item getItem() { return stack.getItem(); }

    public boolean matches(ItemStack other) { return ItemStack.isSameItemSameComponents(stack, other); }

    public ItemStack toStack(int count) { return stack.copyWithCount(count); }

    @Override public boolean equals(Object o) { return o instanceof AEItemKey k && matches(k.stack); }

    @Override public int hashCode() { return stack.getItem().hashCode(); }
}
