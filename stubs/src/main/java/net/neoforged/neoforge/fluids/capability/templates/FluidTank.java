// Stand-in for NeoForge: one tank with a capacity and a validator; saved under "Fluid".
package net.neoforged.neoforge.fluids.capability.templates;

import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidTank implements IFluidHandler {
    protected Predicate<FluidStack> validator;
    protected FluidStack fluid = FluidStack.EMPTY;
    protected int capacity;

    public FluidTank(int capacity) { this(capacity, f -> true); }

    public FluidTank(int capacity, Predicate<FluidStack> validator) {
        this.capacity = capacity;
        this.validator = validator;
    }

    public FluidStack getFluid() { return fluid; }

    public int getFluidAmount() { return fluid.getAmount(); }

    public int getCapacity() { return capacity; }

    public boolean isEmpty() { return fluid.isEmpty(); }

    public boolean isFluidValid(FluidStack stack) { return validator.test(stack); }

    @Override
    public int getTanks() { return 1; }

    @Override
    public FluidStack getFluidInTank(int tank) { return fluid; }

    @Override
    public int getTankCapacity(int tank) { return capacity; }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) { return isFluidValid(stack); }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !isFluidValid(resource)) return 0;
        int n = fluid.isEmpty() ? Math.min(capacity, resource.getAmount())
                : fluid.is(resource.getFluid()) ? Math.min(capacity - fluid.getAmount(), resource.getAmount()) : 0;
        if (n > 0 && action.execute()) {
            fluid = resource.copyWithAmount(fluid.getAmount() + n);
            onContentsChanged();
        }
        return Math.max(0, n);
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        // Matches by fluid alone; NeoForge also compares data components before draining.
        return resource.isEmpty() || !fluid.is(resource.getFluid()) ? FluidStack.EMPTY : drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        int n = Math.min(maxDrain, fluid.getAmount());
        FluidStack out = fluid.copyWithAmount(n);
        if (n > 0 && action.execute()) {
            fluid = fluid.copyWithAmount(fluid.getAmount() - n);
            onContentsChanged();
        }
        return out;
    }

    protected void onContentsChanged() {}

    public FluidTank readFromNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        fluid = FluidStack.parseOptional(provider, nbt.getCompound("Fluid"));
        return this;
    }

    public CompoundTag writeToNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        if (!fluid.isEmpty()) nbt.put("Fluid", fluid.save(provider));
        return nbt;
    }
}
