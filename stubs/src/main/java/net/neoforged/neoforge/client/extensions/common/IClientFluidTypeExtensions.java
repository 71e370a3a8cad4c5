// Stand-in for NeoForge: client-side looks of a fluid; only the tint is asked (white, no texture tint).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    static IClientFluidTypeExtensions of(Fluid fluid) { return DEFAULT; }

    default int getTintColor(FluidStack stack) { return 0xFFFFFFFF; }
}
