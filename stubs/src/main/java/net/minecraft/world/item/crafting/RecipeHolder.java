// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeHolder
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/**
 * Equality here compares the id and the recipe, while Minecraft's holder compares ids only.
 */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {}
