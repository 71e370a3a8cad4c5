// Stand-in for NeoForge: the fluid handler of an item stack; getContainer is the stack after fills and drains.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
