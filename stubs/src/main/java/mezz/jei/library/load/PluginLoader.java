// Stand-in for JEI: the host's plugin loader; runs a @JeiPlugin's registrations and keeps what it registered for tests.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class PluginLoader implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IJeiHelpers, IGuiHelper {
    /** Every loaded plugin's records, by plugin uid. */
    public static final Map<ResourceLocation, PluginLoader> LOADED = new LinkedHashMap<>();

    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Info> info = new ArrayList<>();

    public record Info(Object ingredient, IIngredientType<?> type, List<Component> lines) {}

    public record ItemDrawable(ItemStack stack) implements IDrawable {
        @Override public int getWidth() { return 16; }
        @Override public int getHeight() { return 16; }
    }

    /** Loads a plugin as JEI does: only a @JeiPlugin class; categories, then recipes, then catalysts. */
    public static PluginLoader load(IModPlugin plugin) {
        if (!plugin.getClass().isAnnotationPresent(JeiPlugin.class))
            throw new IllegalArgumentException(plugin.getClass() + " is not annotated @JeiPlugin");
        PluginLoader l = new PluginLoader();
        // Only these three hooks run here; JEI also calls subtype, ingredient, GUI handler and
        // runtime hooks.
        plugin.registerCategories(l);
        plugin.registerRecipes(l);
        plugin.registerRecipeCatalysts(l);
        LOADED.put(plugin.getPluginUid(), l);
        return l;
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) { return (IRecipeCategory<T>) categories.get(type); }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) { return (List<T>) recipes.getOrDefault(type, List.of()); }

    /** Lays a recipe out through its category, recording the slots. */
    public <T> Layout layout(RecipeType<T> type, T recipe) {
        Layout l = new Layout();
        category(type).setRecipe(l, recipe, () -> true);
        return l;
    }

    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IGuiHelper getGuiHelper() { return this; }
    @Override public IDrawable createDrawableItemStack(ItemStack stack) { return new ItemDrawable(stack); }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> c : added)
            if (categories.putIfAbsent(c.getRecipeType(), c) != null)
                throw new IllegalArgumentException("Duplicate recipe category " + c.getRecipeType().getUid());
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> list) { recipes.computeIfAbsent(type, k -> new ArrayList<>()).addAll(list); }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> type, Component... descriptions) {
        info.add(new Info(ingredient, type, List.of(descriptions)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... types) {
        for (RecipeType<?> t : types) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(catalyst);
    }

    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot s = new Slot(role, x, y);
            slots.add(s);
            return s;
        }

        @Override public List<IRecipeSlotView> getSlotViews() { return new ArrayList<>(slots); }
    }

    /** A recorded slot: role, position, ingredients (ItemStacks, FluidStacks), background and tooltip callbacks. */
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x, y;
        public final List<Object> ingredients = new ArrayList<>();
        public boolean background;
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) { this.role = role; this.x = x; this.y = y; }

        /** The lines the tooltip callbacks add. */
        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            tooltips.forEach(c -> c.onRichTooltip(this, lines::add));
            return lines;
        }

        @Override public RecipeIngredientRole getRole() { return role; }
        @Override public List<Object> getAllIngredients() { return ingredients; }
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { background = true; return this; }
        @Override public IRecipeSlotBuilder addItemStack(ItemStack stack) { ingredients.add(stack); return this; }
        @Override public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) { ingredients.addAll(stacks); return this; }
        @Override public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) { ingredients.add(new FluidStack(fluid, (int) amount)); return this; }
        @Override public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback c) { tooltips.add(c); return this; }
    }
}
