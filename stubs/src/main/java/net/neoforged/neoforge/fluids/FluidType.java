// Stand-in for NeoForge: the kind of a fluid (NeoForgeMod.WATER_TYPE stands for water); holds no data.
package net.neoforged.neoforge.fluids;

public class FluidType {
}
