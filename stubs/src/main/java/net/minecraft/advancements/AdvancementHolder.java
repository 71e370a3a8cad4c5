// Stand-in for Minecraft: a loaded advancement by its id (none are shipped here).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {}
