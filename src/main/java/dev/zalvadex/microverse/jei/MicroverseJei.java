/*
 * Shows the mod's rooms and machine recipes in JEI, the Just Enough Items recipe viewer.
 * registerCategories creates one category object per RecipeType constant. registerRecipes then
 * fills each type from the theme config or from the machine classes' recipe lists, and attaches
 * info text to many items. registerRecipeCatalysts ties each type to the item that performs it.
 * Each category lays out its slots in setRecipe and paints its labels in draw. The only thing
 * linking a recipe list to the category that renders it is the shared RecipeType constant.
 * RoomCategory gets its output slots from loot(), which collapses a theme's nodes into one entry
 * per item.
 */
package dev.zalvadex.microverse.jei;

import dev.zalvadex.microverse.Combiner;
import dev.zalvadex.microverse.Content;
import dev.zalvadex.microverse.Crucible;
import dev.zalvadex.microverse.ElectricSynth;
import dev.zalvadex.microverse.NexusFabricator;
import dev.zalvadex.microverse.SteamSynth;
import dev.zalvadex.microverse.Themes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/** JEI integration: a room category plus one category per machine, and info panels for the mod's items. */
@JeiPlugin
public final class MicroverseJei implements IModPlugin {

    /**
     * Recipe type whose entries are room themes rather than crafting recipes. The id under the
     * pfmicroverse namespace must match what RoomCategory.getRecipeType returns, or the themes
     * have no page to appear on.
     */
    static final RecipeType<Themes.Theme> ROOMS =
            RecipeType.create("pfmicroverse", "rooms", Themes.Theme.class);

    static final RecipeType<Combiner.Recipe> COMBINER =
            RecipeType.create("pfmicroverse", "combiner", Combiner.Recipe.class);
    static final RecipeType<NexusFabricator.Recipe> FABRICATOR =
            RecipeType.create("pfmicroverse", "nexus_fabricator", NexusFabricator.Recipe.class);
    /**
     * FORGE uses the same recipe class as FABRICATOR and differs only by its id. The two lists are
     * filled from NexusFabricator.recipes(1) and recipes(0) respectively.
     */
    static final RecipeType<NexusFabricator.Recipe> FORGE =
            RecipeType.create("pfmicroverse", "divine_forge", NexusFabricator.Recipe.class);
    static final RecipeType<Crucible.Recipe> CRUCIBLE =
            RecipeType.create("pfmicroverse", "crucible", Crucible.Recipe.class);
    static final RecipeType<SteamSynth.Recipe> STEAM =
            RecipeType.create("pfmicroverse", "steam_synthesizer", SteamSynth.Recipe.class);
    static final RecipeType<ElectricSynth.Recipe> ELECTRIC =
            RecipeType.create("pfmicroverse", "electric_synthesizer", ElectricSynth.Recipe.class);

    /**
     * Number of columns in the room loot grid. At an 18-pixel pitch the last column starts at x
     * 1+7*18 = 127 and ends at 145, inside the 150-wide page.
     */
    private static final int COLS = 8;
    /**
     * 24 slots make three full rows of COLS. The rows start at y 26, 44 and 62, and the last one
     * ends at 80, inside the 84-high page.
     */
    private static final int MAX = 24; // loot slots shown per room

    @Override
    public ResourceLocation getPluginUid() {
        // Identifies this plugin to JEI under the mod's namespace.
        return ResourceLocation.fromNamespaceAndPath("pfmicroverse", "jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration reg) {
        // Each category receives the GUI helper only to build its icon from a block item.
        reg.addRecipeCategories(new RoomCategory(reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CombinerCategory(reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new CrucibleCategory(reg.getJeiHelpers().getGuiHelper()));
        // The same category class is registered twice: kind 0 serves the Nexus Fabricator and kind
        // 1 serves the Divine Forge.
        reg.addRecipeCategories(new FabricatorCategory(reg.getJeiHelpers().getGuiHelper(), 0));
        reg.addRecipeCategories(new FabricatorCategory(reg.getJeiHelpers().getGuiHelper(), 1));
        reg.addRecipeCategories(new SteamCategory(reg.getJeiHelpers().getGuiHelper()));
        reg.addRecipeCategories(new ElectricCategory(reg.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // The theme config is read once here and supplies both the room list and the key size
        // lists below.
        Themes.Config cfg = Themes.get();
        // The map's values are copied into an ArrayList so they can be sorted without touching the
        // config.
        List<Themes.Theme> list = new ArrayList<>(cfg.themes().values());
        // Rooms are listed by ascending tier. List.sort is stable, so rooms of equal tier keep the
        // map's order.
        list.sort((a, b) -> Integer.compare(a.tier(), b.tier()));
        reg.addRecipes(ROOMS, list);

        reg.addRecipes(COMBINER, Combiner.recipes());
        reg.addRecipes(CRUCIBLE, Crucible.recipes());
        reg.addRecipes(FABRICATOR, NexusFabricator.recipes(0));
        reg.addRecipes(FORGE, NexusFabricator.recipes(1));
        reg.addRecipes(STEAM, SteamSynth.recipes());
        reg.addRecipes(ELECTRIC, ElectricSynth.recipes());

        // Info per key: the usable sizes, cumulative by tier.
        String lang = net.minecraft.client.Minecraft.getInstance().getLanguageManager().getSelected();
        // Tiers are counted from 1, but Content.KEYS is zero-based, so the key for tier t is at
        // index t-1.
        for (int t = 1; t <= Content.TIERS; t++) {
            final int tier = t;
            StringBuilder sb = new StringBuilder();
            // Cumulative by tier: the tier-3 key lists every size whose tier is 1, 2 or 3. Each
            // size becomes a line such as "• name 5×5×5", with the name localised for the selected
            // language. If no size qualifies, the second component is an empty string.
            cfg.sizes().values().stream().filter(s -> s.tier() <= tier).forEach(s ->
                    sb.append("\n• ").append(Themes.name(s.name(), lang)).append(" ")
                            .append(s.x()).append("×").append(s.y()).append("×").append(s.z()));
            reg.addIngredientInfo(new ItemStack(Content.KEYS.get(t - 1).get()), VanillaTypes.ITEM_STACK,
                    Component.translatable("jei.pfmicroverse.info.key", tier),
                    Component.literal(sb.toString()));
        }
        // The special keys and the Nexus items each get a single translated info line.
        reg.addIngredientInfo(new ItemStack(Content.NETHER_KEY.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.nether_key"));
        reg.addIngredientInfo(new ItemStack(Content.END_KEY.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.end_key"));
        reg.addIngredientInfo(new ItemStack(Content.WORLD_KEY.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.world_key"));
        reg.addIngredientInfo(new ItemStack(Content.NEXUS_CONTROLLER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.nexus_controller"));
        reg.addIngredientInfo(new ItemStack(Content.DIMENSIONAL_LINK.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.dimensional_link"));
        reg.addIngredientInfo(new ItemStack(Content.NEXUS_PORT.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.nexus_port"));
        reg.addIngredientInfo(new ItemStack(Content.MACHINE_LINK.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.machine_link"));
        reg.addIngredientInfo(new ItemStack(Content.SINGULARITY_DUST.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.singularity_dust"));
        reg.addIngredientInfo(new ItemStack(Content.NEXUS_OMEGA.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.nexus_omega"));
        reg.addIngredientInfo(new ItemStack(Content.DIVINE_CROWN.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.divine_crown"));
        // Each of these machines explains itself in the JEI info panel, keyed by its registry path.
        for (var b : java.util.List.of(Content.DIVINE_FORGE, Content.ORE_PROCESSOR, Content.SINGULARITY_REACTOR,
                Content.INFINITE_ENERGY_CORE, Content.QUANTUM_TELEPORTER, Content.RESOURCE_GENERATOR,
                Content.NEXUS_FABRICATOR, Content.NEXUS_TERMINAL, Content.STABILITY_GENERATOR,
                Content.DIMENSIONAL_STORAGE, Content.QUANTUM_LOGISTICS))
            reg.addIngredientInfo(new ItemStack(b.get()), VanillaTypes.ITEM_STACK,
                    Component.translatable("jei.pfmicroverse.info." + b.getId().getPath()));
        // These items each use their own translation key, written out here rather than taken from
        // the registry path as in the loop above.
        reg.addIngredientInfo(new ItemStack(Content.RESOURCE_DISTRIBUTOR.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.resource_distributor"));
        reg.addIngredientInfo(new ItemStack(Content.NEXUS_HEART.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.nexus_heart"));
        reg.addIngredientInfo(new ItemStack(Content.OVERCLOCK_MODULE.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.overclock_module"));
        reg.addIngredientInfo(new ItemStack(Content.DOOR.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.door"));
        // The four primitive resources share a single info text. ORGANIC_MATTER is registered
        // again just below with its own extra key.
        for (var it : java.util.List.of(Content.MINERAL_DUST, Content.PLANT_FIBER, Content.RAW_STONE, Content.ORGANIC_MATTER))
            reg.addIngredientInfo(new ItemStack(it.get()), VanillaTypes.ITEM_STACK,
                    Component.translatable("jei.pfmicroverse.info.primitive"));
        reg.addIngredientInfo(new ItemStack(Content.ORGANIC_MATTER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.organic"));
        reg.addIngredientInfo(new ItemStack(Content.RAW_CARBON.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.carbon"));
        reg.addIngredientInfo(new ItemStack(Content.SYNTH.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.synth"));
        reg.addIngredientInfo(new ItemStack(Content.MOTOR.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.motor"));
        reg.addIngredientInfo(new ItemStack(Content.COMBINER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.combiner"));
        reg.addIngredientInfo(new ItemStack(Content.HEATER.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.heater"));
        reg.addIngredientInfo(new ItemStack(Content.CRUCIBLE.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.crucible"));
        reg.addIngredientInfo(new ItemStack(Content.STEAM_SYNTH.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.steam_synth"));
        reg.addIngredientInfo(new ItemStack(Content.ELECTRIC_SYNTH.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("jei.pfmicroverse.info.electric_synth"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg) {
        // A catalyst is the item JEI shows as performing a category. The room pages use the door,
        // and every other type uses its own machine block.
        reg.addRecipeCatalyst(new ItemStack(Content.NEXUS_FABRICATOR.get()), FABRICATOR);
        reg.addRecipeCatalyst(new ItemStack(Content.DIVINE_FORGE.get()), FORGE);
        reg.addRecipeCatalyst(new ItemStack(Content.DOOR.get()), ROOMS);
        reg.addRecipeCatalyst(new ItemStack(Content.COMBINER.get()), COMBINER);
        reg.addRecipeCatalyst(new ItemStack(Content.CRUCIBLE.get()), CRUCIBLE);
        reg.addRecipeCatalyst(new ItemStack(Content.STEAM_SYNTH.get()), STEAM);
        reg.addRecipeCatalyst(new ItemStack(Content.ELECTRIC_SYNTH.get()), ELECTRIC);
    }

    /** Collapsed loot of a theme (item -> minimum regen). */
    static Map<Item, Integer> loot(Themes.Theme t) {
        // A LinkedHashMap keeps items in first-seen order, so the room's slot order follows node
        // order and then block, log, leaves within each node.
        Map<Item, Integer> out = new LinkedHashMap<>();
        for (Themes.Node n : t.nodes()) {
            // Each node can contribute up to three blocks. Specs that Themes.state cannot resolve
            // come back null and are skipped.
            for (String spec : new String[]{n.block(), n.log(), n.leaves()}) {
                BlockState bs = Themes.state(spec);
                if (bs == null) continue;
                Item it = bs.getBlock().asItem();
                // Fluid blocks have no item form (asItem is AIR), so the fluid's bucket stands in
                // for them. For example, a water block is shown as a water bucket.
                if (it == Items.AIR && !bs.getFluidState().isEmpty()) {
                    it = bs.getFluidState().getType().getBucket();
                }
                // Anything still AIR after the fluid check is dropped, so it never takes up a
                // slot.
                if (it == Items.AIR) continue;
                // Duplicate items keep the smallest regen. Stone from a 90 s node and from a 30 s
                // node becomes a single entry of 30.
                out.merge(it, n.regen(), Math::min);
            }
        }
        return out;
    }

    /**
     * One JEI page per theme: accepted keys (or the door) on the left, the theme's icon on the
     * right, and its loot grid below.
     */
    static final class RoomCategory implements IRecipeCategory<Themes.Theme> {
        private final IDrawable icon;
        RoomCategory(IGuiHelper gui) {
            this.icon = gui.createDrawableItemStack(new ItemStack(Content.DOOR.get()));
        }

        @Override public RecipeType<Themes.Theme> getRecipeType() { return ROOMS; }
        @Override public Component getTitle() { return Component.translatable("jei.pfmicroverse.rooms"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 150; }
        @Override public int getHeight() { return 84; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder l, Themes.Theme t, IFocusGroup focuses) {
            // INPUT: accepted keys, every tier from the room's own up to 7.
            List<ItemStack> keys = new ArrayList<>();
            // A tier below 1 is treated as 1, and every key from that tier up to Content.TIERS is
            // accepted. For example, a tier-3 room lists keys 3 through TIERS. A tier above TIERS
            // gives an empty list.
            for (int i = Math.max(1, t.tier()); i <= Content.TIERS; i++) {
                keys.add(new ItemStack(Content.KEYS.get(i - 1).get()));
            }
            // Hidden rooms replace the whole key list with the door, so no key appears for them.
            if (t.hidden()) {
                // Hidden rooms show the door instead of keys.
                keys = List.of(new ItemStack(Content.DOOR.get()));
            }
            // One slot holding several stacks, which JEI cycles through.
            l.addSlot(RecipeIngredientRole.INPUT, 1, 1).setStandardSlotBackground().addItemStacks(keys);
            // CATALYST: the room's icon item.
            net.minecraft.world.item.Item ico = BuiltInRegistries.ITEM.get(ResourceLocation.parse(t.icon()));
            // The icon id string is parsed and looked up in the item registry. The slot at x 131
            // ends at 149, flush with the 150-wide page.
            l.addSlot(RecipeIngredientRole.CATALYST, 131, 1).addItemStack(new ItemStack(ico));
            // OUTPUT: loot, minimum respawn time.
            int i = 0;
            for (var en : loot(t).entrySet()) {
                // Only the first MAX items in loot order are shown. The rest are silently left
                // out.
                if (i >= MAX) break;
                // Copied into a final local so each slot's tooltip lambda captures its own value
                // rather than the loop's.
                final int regen = en.getValue();
                // Grid position comes from the index. For example, i = 9 gives column 1 and row 1,
                // so the slot sits at (19, 44).
                var slot = l.addSlot(RecipeIngredientRole.OUTPUT, 1 + (i % COLS) * 18, 26 + (i / COLS) * 18)
                        .setStandardSlotBackground()
                        .addItemStack(new ItemStack(en.getKey()));
                // The regen is formatted as minutes and seconds before being passed to the
                // translation: 75 gives "1 min 15 s", 120 gives "2 min", and 45 gives "45 s". The
                // unit words are fixed here, not translated.
                slot.addRichTooltipCallback((view, tip) -> tip.add(
                        Component.translatable("jei.pfmicroverse.regen",
                                regen >= 60 ? (regen / 60) + " min" + (regen % 60 > 0 ? " " + (regen % 60) + " s" : "")
                                        : (regen + " s"))
                                .withStyle(ChatFormatting.AQUA)));
                i++;
            }
        }

        @Override
        public void draw(Themes.Theme t, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
            Font font = Minecraft.getInstance().font;
            String lang = Minecraft.getInstance().getLanguageManager().getSelected();
            // The room name starts at x 22, just to the right of the 18-pixel key slot at x 1.
            g.drawString(font, Themes.name(t.name(), lang), 22, 2, 0xFF404040, false);
            // Hidden rooms get the start label. Others show their tier, clamped to at least 1 as
            // in the key list.
            Component sub = t.hidden()
                    ? Component.translatable("jei.pfmicroverse.start")
                    : Component.translatable("jei.pfmicroverse.tier", Math.max(1, t.tier()));
            g.drawString(font, sub, 22, 12, 0xFF707070, false);
        }
    }

    // ---------------------------------------------------------------- Combiner

    static final class CombinerCategory implements IRecipeCategory<Combiner.Recipe> {
        private final IDrawable icon;
        /**
         * The icon is built once, in the constructor, and reused for every page.
         */
        CombinerCategory(IGuiHelper gui) { this.icon = gui.createDrawableItemStack(new ItemStack(Content.COMBINER.get())); }

        @Override public RecipeType<Combiner.Recipe> getRecipeType() { return COMBINER; }
        @Override public Component getTitle() { return Component.translatable("block.pfmicroverse.mechanical_combiner"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 120; }
        @Override public int getHeight() { return 30; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder l, Combiner.Recipe r, IFocusGroup focuses) {
            // Two input slots (a and b), each cycling through its accepted stacks, and a single
            // fixed output stack.
            l.addSlot(RecipeIngredientRole.INPUT, 1, 1).setStandardSlotBackground().addItemStacks(r.a().stacks());
            l.addSlot(RecipeIngredientRole.INPUT, 29, 1).setStandardSlotBackground().addItemStacks(r.b().stacks());
            l.addSlot(RecipeIngredientRole.OUTPUT, 95, 1).setStandardSlotBackground().addItemStack(r.output());
        }

        @Override
        public void draw(Combiner.Recipe r, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
            Font font = Minecraft.getInstance().font;
            // The "+" sits in the gap between the slots spanning x 1–19 and 29–47, and the arrow
            // sits before the output slot at 95.
            g.drawString(font, "+", 21, 6, 0xFF404040, false);
            g.drawString(font, "→", 68, 6, 0xFF404040, false);
            // The number of turns is joined to the translated word on a second line at y 21,
            // beneath the slots.
            g.drawString(font, r.turns() + " " + Component.translatable("jei.pfmicroverse.turns").getString(), 1, 21, 0xFF707070, false);
        }
    }

    // ------------------------------------------------------------- Nexus Fabricator / Divine Forge

    static final class FabricatorCategory implements IRecipeCategory<NexusFabricator.Recipe> {
        private final IDrawable icon;
        /**
         * 1 selects the Divine Forge. Any other value, including 0, selects the Nexus Fabricator
         * for the icon, recipe type and title alike.
         */
        private final int kind;
        FabricatorCategory(IGuiHelper gui, int kind) {
            this.kind = kind;
            this.icon = gui.createDrawableItemStack(new ItemStack(
                    kind == 1 ? Content.DIVINE_FORGE.get() : Content.NEXUS_FABRICATOR.get()));
        }

        @Override public RecipeType<NexusFabricator.Recipe> getRecipeType() { return kind == 1 ? FORGE : FABRICATOR; }
        @Override public Component getTitle() {
            return Component.translatable(kind == 1 ? "block.pfmicroverse.divine_forge" : "block.pfmicroverse.nexus_fabricator");
        }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 140; }
        @Override public int getHeight() { return 66; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder l, NexusFabricator.Recipe r, IFocusGroup focuses) {
            // Inputs fill a 3×3 grid, and any past the ninth are not shown. For example, i = 4 is
            // the centre slot at (19, 19).
            for (int i = 0; i < r.inputs().size() && i < 9; i++) {
                l.addSlot(RecipeIngredientRole.INPUT, 1 + (i % 3) * 18, 1 + (i / 3) * 18)
                        .setStandardSlotBackground().addItemStacks(r.inputs().get(i).stacks());
            }
            // The output sits at y 19, level with the middle row of the input grid.
            l.addSlot(RecipeIngredientRole.OUTPUT, 100, 19).setStandardSlotBackground().addItemStack(r.result());
        }

        @Override
        public void draw(NexusFabricator.Recipe r, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
            Font font = Minecraft.getInstance().font;
            g.drawString(font, "→", 74, 23, 0xFF404040, false);
            // Energy is scaled into a short label: 2,500,000 becomes "2.5M FE", 1,500,000,000
            // becomes "1.5G FE", and 750,000 becomes "750,000 FE". String.format uses the default
            // locale, so the separators can vary.
            String fe = r.energy() >= 1_000_000_000L ? String.format("%.1fG FE", r.energy() / 1e9)
                    : r.energy() >= 1_000_000L ? String.format("%.1fM FE", r.energy() / 1e6)
                    : String.format("%,d FE", r.energy());
            // inputs that are kept (keep=true) get a "∞" drawn over them
            for (int i = 0; i < r.inputs().size() && i < 9; i++) {
                // The marker uses the same grid maths and the same nine-input cap as setRecipe,
                // offset 11 pixels right so it lands on the kept input's slot.
                if (r.inputs().get(i).keep()) g.drawString(font, "∞", 12 + (i % 3) * 18, 1 + (i / 3) * 18, 0xFFFFD050, true);
            }
            g.drawString(font, fe, 58, 46, 0xFF2080A0, false);
            // Seconds come from integer division of ticks by 20, so 30 ticks show as "1 s".
            g.drawString(font, "Nexus MK" + r.mk() + " · " + (r.ticks() / 20) + " s", 58, 56, 0xFF707070, false);
        }
    }

    // ------------------------------------------------------------------ Crucible

    static final class CrucibleCategory implements IRecipeCategory<Crucible.Recipe> {
        private final IDrawable icon;
        CrucibleCategory(IGuiHelper gui) { this.icon = gui.createDrawableItemStack(new ItemStack(Content.CRUCIBLE.get())); }

        @Override public RecipeType<Crucible.Recipe> getRecipeType() { return CRUCIBLE; }
        @Override public Component getTitle() { return Component.translatable("block.pfmicroverse.primitive_crucible"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 120; }
        @Override public int getHeight() { return 30; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder l, Crucible.Recipe r, IFocusGroup focuses) {
            // A single input slot cycling through the accepted items. The output is a fluid of the
            // recipe's type and amount, not an item.
            l.addSlot(RecipeIngredientRole.INPUT, 1, 1).setStandardSlotBackground().addItemStacks(r.stacks());
            l.addSlot(RecipeIngredientRole.OUTPUT, 61, 1).setStandardSlotBackground()
                    .addFluidStack(r.fluidType(), r.amount());
        }

        @Override
        public void draw(Crucible.Recipe r, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
            Font font = Minecraft.getInstance().font;
            g.drawString(font, "→", 32, 6, 0xFF404040, false);
            // The amount is repeated as text to the right of the fluid slot at x 61.
            g.drawString(font, r.amount() + " mB", 82, 6, 0xFF404040, false);
            // The heat line is drawn only for recipes that need it.
            if (r.heat()) g.drawString(font, Component.translatable("jei.pfmicroverse.heat"), 1, 21, 0xFFB05010, false);
        }
    }

    // --------------------------------------------------------------------- Steam

    static final class SteamCategory implements IRecipeCategory<SteamSynth.Recipe> {
        private final IDrawable icon;
        SteamCategory(IGuiHelper gui) { this.icon = gui.createDrawableItemStack(new ItemStack(Content.STEAM_SYNTH.get())); }

        @Override public RecipeType<SteamSynth.Recipe> getRecipeType() { return STEAM; }
        @Override public Component getTitle() { return Component.translatable("block.pfmicroverse.steam_synthesizer"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 140; }
        @Override public int getHeight() { return 30; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder l, SteamSynth.Recipe r, IFocusGroup focuses) {
            // Inputs sit side by side, each slot 18 pixels right of the one before, with no cap on
            // their count.
            for (int i = 0; i < r.inputs().size(); i++) {
                l.addSlot(RecipeIngredientRole.INPUT, 1 + i * 18, 1).setStandardSlotBackground()
                        .addItemStacks(r.inputs().get(i).stacks());
            }
            l.addSlot(RecipeIngredientRole.OUTPUT, 91, 1).setStandardSlotBackground().addItemStack(r.output());
        }

        @Override
        public void draw(SteamSynth.Recipe r, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
            Font font = Minecraft.getInstance().font;
            g.drawString(font, "→", 64, 6, 0xFF404040, false);
            // The translation receives the steam amount and the whole seconds, computed as ticks /
            // 20.
            g.drawString(font, Component.translatable("jei.pfmicroverse.steam", r.steam(), r.ticks() / 20),
                    1, 21, 0xFF707070, false);
        }
    }

    // ---------------------------------------------------------------- Electric

    static final class ElectricCategory implements IRecipeCategory<ElectricSynth.Recipe> {
        private final IDrawable icon;
        ElectricCategory(IGuiHelper gui) { this.icon = gui.createDrawableItemStack(new ItemStack(Content.ELECTRIC_SYNTH.get())); }

        @Override public RecipeType<ElectricSynth.Recipe> getRecipeType() { return ELECTRIC; }
        @Override public Component getTitle() { return Component.translatable("block.pfmicroverse.electric_synthesizer"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 150; }
        @Override public int getHeight() { return 30; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder l, ElectricSynth.Recipe r, IFocusGroup focuses) {
            // Same single-row layout as the steam category, with the output placed further right
            // at x 109.
            for (int i = 0; i < r.inputs().size(); i++) {
                l.addSlot(RecipeIngredientRole.INPUT, 1 + i * 18, 1).setStandardSlotBackground()
                        .addItemStacks(r.inputs().get(i).stacks());
            }
            l.addSlot(RecipeIngredientRole.OUTPUT, 109, 1).setStandardSlotBackground().addItemStack(r.output());
        }

        @Override
        public void draw(ElectricSynth.Recipe r, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
            Font font = Minecraft.getInstance().font;
            g.drawString(font, "→", 82, 6, 0xFF404040, false);
            // The translation receives the energy value and the whole seconds, computed as ticks /
            // 20.
            g.drawString(font, Component.translatable("jei.pfmicroverse.energy", r.energy(), r.ticks() / 20),
                    1, 21, 0xFF707070, false);
        }
    }

}
