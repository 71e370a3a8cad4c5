// Stand-in for AE2: the crafting terminal's sub-inventory id.
package appeng.parts.reporting;

import net.minecraft.resources.ResourceLocation;

public final class CraftingTerminalPart {
    public static final ResourceLocation INV_CRAFTING = ResourceLocation.fromNamespaceAndPath("ae2", "crafting_terminal");

    private CraftingTerminalPart() {}
}
