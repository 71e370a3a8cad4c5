/*
 * Checks the JEI plugin that the host registered under pfmicroverse:jei against the mod's shipped
 * data. It checks seven categories and that each has exactly one catalyst item. Each file-backed
 * category must list the same recipes, in the same order, as its JSON file. The rooms category and
 * the key info pages get their own test. Plugin-side and JSON-side values are both reduced to "id
 * count" strings, so a slot compares against a file entry as plain text. The plugin is looked up
 * once per JVM, after the shared game has started.
 */
package dev.zalvadex.microverse;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.load.PluginLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;

/** J41: the JEI plugin as the host loads it. */
class JeiPluginTest {
    /**
     * Resolved when the test class loads, so both tests see the same loader.
     */
    static final PluginLoader JEI = load();

    static PluginLoader load() {
        // Reading Game.SERVER runs Game's static start first, which is what registers plugins; the
        // lookup below would come too early without it.
        assertNotNull(Game.SERVER); // the host has started (and loaded the plugins)
        // A missing plugin yields null here, which the first test reports through its
        // assertNotNull.
        return PluginLoader.LOADED.get(ResourceLocation.fromNamespaceAndPath("pfmicroverse", "jei"));
    }

    static JsonObject shipped(String file) {
        // Resolved against the classpath root, e.g. shipped("crucible.json") reads
        // /data/pfmicroverse/microverse/crucible.json.
        var in = JeiPluginTest.class.getResourceAsStream("/data/pfmicroverse/microverse/" + file);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static RecipeType<?> type(String path) {
        // Matches the path of the uid only, ignoring its namespace, and throws
        // NoSuchElementException when no category has it.
        return JEI.categories.keySet().stream().filter(t -> t.getUid().getPath().equals(path)).findFirst().orElseThrow();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static PluginLoader.Layout layout(RecipeType<?> type, Object recipe) {
        // The raw cast lets a type only known as RecipeType<?> be paired with an untyped recipe
        // object.
        return JEI.layout((RecipeType) type, recipe);
    }

    /** "id count" of an item or fluid stack. */
    static String stack(Object o) {
        // Anything that is not an ItemStack is treated as a FluidStack. An ItemStack of three
        // stone gives "minecraft:stone 3".
        return o instanceof ItemStack s ? BuiltInRegistries.ITEM.getKey(s.getItem()) + " " + s.getCount()
            : BuiltInRegistries.FLUID.getKey(((FluidStack) o).getFluid()) + " " + ((FluidStack) o).getAmount();
    }

    static String stack(JsonObject o, String id, String count) {
        // Falls back to the "item" field when id is absent, and the count defaults to 1. For
        // {"item":"minecraft:stone"} with keys "item" and "count" the result is "minecraft:stone
        // 1".
        return (o.has(id) ? o.get(id) : o.get("item")).getAsString() + " " + (o.has(count) ? o.get(count).getAsInt() : 1);
    }

    static List<String> slots(PluginLoader.Layout l, RecipeIngredientRole role) {
        // Keeps slot order and renders only the first ingredient of each slot, so the lists line
        // up with the JSON order.
        return l.slots.stream().filter(s -> s.role == role).map(s -> stack(s.ingredients.get(0))).toList();
    }

    @Test
    void j41_categoriesRecipesFromTheShippedFilesAndCatalysts() {
        var files = Map.of("combiner", "combiner.json", "crucible", "crucible.json", "nexus_fabricator", "fabricator.json",
            "divine_forge", "divine_forge.json", "steam_synthesizer", "steam_synth.json", "electric_synthesizer", "electric_synth.json");
        var catalysts = Map.of("rooms", Content.DOOR.get().asItem(), "combiner", Content.COMBINER.get().asItem(),
            "crucible", Content.CRUCIBLE.get().asItem(), "nexus_fabricator", Content.NEXUS_FABRICATOR.get().asItem(),
            "divine_forge", Content.DIVINE_FORGE.get().asItem(), "steam_synthesizer", Content.STEAM_SYNTH.get().asItem(),
            "electric_synthesizer", Content.ELECTRIC_SYNTH.get().asItem());
        assertNotNull(JEI, "the host loaded no pfmicroverse:jei plugin");
        // Seven, one per entry of the catalysts map; rooms has no file, so only its catalyst is
        // checked.
        assertEquals(7, JEI.categories.size());
        for (var e : catalysts.entrySet()) {
            RecipeType<?> t = type(e.getKey());
            assertEquals(List.of(e.getValue()), JEI.catalysts.get(t).stream().map(ItemStack::getItem).toList(), e.getKey());
            if (!files.containsKey(e.getKey())) continue;
            // every recipe of the file, in order, laid out as its inputs and its result
            var json = shipped(files.get(e.getKey())).getAsJsonArray("recipes");
            List<?> recipes = JEI.recipes(t);
            assertEquals(json.size(), recipes.size(), e.getKey());
            for (int i = 0; i < json.size(); i++) {
                JsonObject r = json.get(i).getAsJsonObject();
                List<String> in = new ArrayList<>();
                // Three recipe shapes: an "inputs" array, an "a"/"b" pair, or the recipe itself as
                // one item. In the last shape the "-" count key makes the count 1.
                if (r.has("inputs")) for (JsonElement x : r.getAsJsonArray("inputs")) in.add(stack(x.getAsJsonObject(), "item", "count"));
                else if (r.has("a")) in = List.of(stack(r.getAsJsonObject("a"), "item", "count"), stack(r.getAsJsonObject("b"), "item", "count"));
                else in = List.of(stack(r, "item", "-"));
                // The output is either a "result" object with id/count, or the recipe's own fluid
                // and amount.
                String out = r.has("result") ? stack(r.getAsJsonObject("result"), "id", "count") : stack(r, "fluid", "amount");
                var l = layout(t, recipes.get(i));
                assertEquals(in, slots(l, RecipeIngredientRole.INPUT), e.getKey() + " " + i);
                assertEquals(List.of(out), slots(l, RecipeIngredientRole.OUTPUT), e.getKey() + " " + i);
            }
        }
    }

    @Test
    void j41_roomsLayOutKeysAndLootAndTheInfoPagesListEachKeysSizes() {
        // rooms by tier; the hidden start room takes the door, others every key from their tier up
        List<?> rooms = JEI.recipes(type("rooms"));
        // The rooms category's recipes are Themes.Theme objects, and their ids give the tier
        // order.
        assertEquals(List.of("start", "meadow", "forest", "quarry", "dunes"), rooms.stream().map(t -> ((Themes.Theme) t).id()).toList());
        var start = layout(type("rooms"), rooms.get(0));
        assertEquals(List.of(Content.DOOR.get().asItem()), items(start.slots.get(0).ingredients));
        assertEquals(List.of("minecraft:grass_block 1"), slots(start, RecipeIngredientRole.CATALYST));
        assertEquals(List.of("minecraft:oak_log 1", "minecraft:oak_leaves 1", "minecraft:stone 1", "minecraft:water_bucket 1",
            "minecraft:coal_ore 1"), slots(start, RecipeIngredientRole.OUTPUT));
        var quarry = layout(type("rooms"), rooms.get(3));
        // KEYS indices 4 to 6, which by the KEYS.get(t - 1) mapping below are the keys of tiers 5
        // to 7.
        assertEquals(Content.KEYS.subList(4, 7).stream().map(k -> k.get().asItem()).toList(), items(quarry.slots.get(0).ingredients));
        assertEquals(List.of("Regrows in 1 min 30 s", "Regrows in 1 min 30 s", "Regrows in 2 min 30 s", "Regrows in 4 min"),
            quarry.slots.stream().filter(x -> x.role == RecipeIngredientRole.OUTPUT).map(x -> x.tooltip().get(0).getString()).toList());
        // The start room's slot at index 5 is one of its outputs, with its own regrow time in the
        // first tooltip line.
        assertEquals("Regrows in 20 s", start.slots.get(5).tooltip().get(0).getString());

        // every info page reads as text; key t lists the sizes of tier t or lower
        for (var info : JEI.info)
            for (var line : info.lines()) assertFalse(line.getString().startsWith("jei."), line.getString());
        // Each size entry carries a tier, an English name and x/y/z, which become bullet lines on
        // the key pages.
        var sizes = shipped("themes.json").getAsJsonArray("sizes");
        for (int t = 1; t <= 7; t++) {
            StringBuilder expected = new StringBuilder();
            for (JsonElement x : sizes) {
                JsonObject z = x.getAsJsonObject();
                // A size shows on every page from its tier up. A tier-2 size named "Small" with
                // dimensions 5, 4 and 5 adds "\n• Small 5×4×5" to pages 2 through 7. The numbers
                // are appended as their JSON text.
                if (z.get("tier").getAsInt() <= t)
                    expected.append("\n• ").append(z.getAsJsonObject("name").get("en").getAsString()).append(" ")
                        .append(z.get("x")).append("×").append(z.get("y")).append("×").append(z.get("z"));
            }
            var key = Content.KEYS.get(t - 1).get().asItem();
            var page = JEI.info.stream().filter(i -> ((ItemStack) i.ingredient()).is(key)).findFirst().orElseThrow();
            // Exactly two lines: a header, then the whole bullet list as one component that begins
            // with a newline.
            assertEquals(List.of("Opens rooms of tier " + t + " or lower behind a door. Sizes:", expected.toString()),
                page.lines().stream().map(c -> c.getString()).toList());
        }
    }

    /**
     * Compares items only, ignoring counts.
     */
    static List<?> items(List<Object> stacks) {
        return stacks.stream().map(o -> ((ItemStack) o).getItem()).toList();
    }
}
