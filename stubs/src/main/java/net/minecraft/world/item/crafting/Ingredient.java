// Stand-in for Minecraft: net.minecraft.world.item.crafting.Ingredient
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) { this.items = items; }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public ItemStack[] getItems() { return items; }

    /**
     * Unlike Minecraft, a null stack throws here, and an empty ingredient never matches an empty
     * stack.
     */
    @Override
    public boolean test(ItemStack stack) {
        for (ItemStack s : items) if (s.is(stack.getItem())) return true;
        return false;
    }
}
