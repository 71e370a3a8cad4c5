// Stand-in for Minecraft: net.minecraft.world.item.crafting.RecipeManager (holds the vanilla smelting table for the items registered)
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft, which loads its recipes from data packs, only a fixed smelting table exists
 * here, built at construction from the listed pairs whose items are both registered; a lookup
 * returns the first match in list order.
 */
public class RecipeManager {
    private static final String[] SMELTING = {
        "raw_iron>iron_ingot", "iron_ore>iron_ingot", "deepslate_iron_ore>iron_ingot",
        "raw_gold>gold_ingot", "gold_ore>gold_ingot", "deepslate_gold_ore>gold_ingot", "nether_gold_ore>gold_ingot",
        "raw_copper>copper_ingot", "copper_ore>copper_ingot", "deepslate_copper_ore>copper_ingot",
        "coal_ore>coal", "deepslate_coal_ore>coal", "diamond_ore>diamond", "deepslate_diamond_ore>diamond",
        "emerald_ore>emerald", "deepslate_emerald_ore>emerald", "lapis_ore>lapis_lazuli", "deepslate_lapis_ore>lapis_lazuli",
        "redstone_ore>redstone", "deepslate_redstone_ore>redstone", "nether_quartz_ore>quartz",
        "ancient_debris>netherite_scrap", "cobblestone>stone", "sand>glass"};
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /** Builds the smelting recipes whose input and result items are both registered. */
    public RecipeManager() {
        for (String s : SMELTING) {
            ResourceLocation in = ResourceLocation.withDefaultNamespace(s.substring(0, s.indexOf('>')));
            ResourceLocation out = ResourceLocation.withDefaultNamespace(s.substring(s.indexOf('>') + 1));
            if (BuiltInRegistries.ITEM.containsKey(in) && BuiltInRegistries.ITEM.containsKey(out))
                recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(out.getPath() + "_from_smelting_" + in.getPath()),
                        new SmeltingRecipe(Ingredient.of(BuiltInRegistries.ITEM.get(in)), new ItemStack(BuiltInRegistries.ITEM.get(out)))));
        }
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> h : recipes)
            if (h.value().getType() == type && ((T) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        return Optional.empty();
    }
}
