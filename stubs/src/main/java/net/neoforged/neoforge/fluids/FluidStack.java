// Stand-in for NeoForge: an amount (mB) of one fluid; saved as {id, amount}.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public boolean isEmpty() { return amount <= 0 || fluid == Fluids.EMPTY; }

    public boolean is(Fluid other) { return getFluid() == other; }

    public FluidStack copy() { return copyWithAmount(amount); }

    public FluidStack copyWithAmount(int n) { return isEmpty() || n <= 0 ? EMPTY : new FluidStack(fluid, n); }

    // A fluid type's name: vanilla fluids use their block's key, others "fluid_type.<namespace>.<path>".
    public Component getHoverName() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        // The key comes from the fluid's own id, so flowing water gives
        // block.minecraft.flowing_water; NeoForge takes it from the fluid type, which names both
        // water fluids block.minecraft.water.
        return Component.translatable((id.getNamespace().equals("minecraft") ? "block." : "fluid_type.") + id.getNamespace() + "." + id.getPath());
    }

    /**
     * Writes even an empty stack, where NeoForge throws.
     */
    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
        tag.putInt("amount", amount);
        return tag;
    }

    public static FluidStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        if (!tag.contains("id")) return EMPTY;
        return new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("amount"));
    }

    @Override
    public String toString() { return getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(getFluid()); }
}
