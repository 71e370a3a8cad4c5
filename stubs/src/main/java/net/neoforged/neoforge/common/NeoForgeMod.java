// Stand-in for NeoForge: NeoForge's own entries (the water fluid type).
package net.neoforged.neoforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Holds a FluidType with no properties, unlike NeoForge's water type.
 */
public class NeoForgeMod {
    public static final DeferredHolder<FluidType, FluidType> WATER_TYPE = DeferredHolder.of(ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type")),
            ResourceLocation.withDefaultNamespace("water")), new FluidType());
}
