// Stand-in for Minecraft: a fluid type (empty, water or lava, source or flowing).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public abstract class Fluid {
    private FluidState defaultState;

    protected abstract boolean isSourceFluid();

    public FluidState defaultFluidState() {
        if (defaultState == null) defaultState = new FluidState(this, isSourceFluid() ? 8 : 0, false);
        return defaultState;
    }

    /** Same fluid family: water and flowing water are the same. */
    public boolean isSame(Fluid other) { return other == this; }

    /** The bucket item of this fluid, found by its registry name (empty fluid and flowing: air). */
    public Item getBucket() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_bucket"));
    }

    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
