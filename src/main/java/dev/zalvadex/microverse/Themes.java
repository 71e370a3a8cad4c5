/*
 * Loads theme and size definitions from themes.json under the mod root's microverse folder, or
 * from the copy bundled in the jar when that file is missing or unreadable. get() compares the
 * file's modification time with the stamp of the last load and reparses only when they differ, so
 * every caller shares one static cached Config. parse fills in defaults and clamps values while
 * building the records. name picks a localized label, and state/stateOr turn the records' block
 * specs into registry block states.
 */
package dev.zalvadex.microverse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** themes.json, modifiable et rechargé à chaud. Résolution de blocs par registre. */
public final class Themes {

    /**
     * parse clamps y to 2..1000 and terrain to 0..y/3, using the raw y: y=30 with terrain=15 gives
     * terrain 10, and y=1500 gives y=1000 but a terrain cap of 500.
     */
    public record Size(String id, Map<String, String> name, int x, int y, int z, int tier, int terrain, boolean hidden) {}
    /**
     * Defaults applied by parse: type "mound", per1000 0, count 0, size 1, regen 300, nearWater
     * false; block, log, leaves and soil stay null when absent.
     */
    public record Node(String type, String block, String log, String leaves, String soil, double per1000, int count, int size, int regen, boolean nearWater) {}
    /**
     * Defaults applied by parse: tier 1, icon grass_block, floor and under stone, depth 3; a given
     * depth is raised to at least 0.
     */
    public record Theme(String id, Map<String, String> name, int tier, String icon, boolean hidden, String floor, String under, int depth, List<Node> nodes) {}
    public record Config(Map<String, Theme> themes, Map<String, Size> sizes, String startSize) {}

    private static Config cached;
    /**
     * Holds the modification time of the last load, with 0 for an absent file. An absent file
     * keeps returning 0, so after the first load from the jar no reparse happens until the file
     * appears.
     */
    private static long stamp = -1;

    private Themes() {}

    static Path file() {
        return PFMicroverse.root().resolve("microverse").resolve("themes.json");
    }

    /** Config courante ; recharge si le fichier a changé. */
    public static Config get() {
        Path f = file();
        long s = 0;
        // A failure to read the time leaves s at 0, the same value as an absent file.
        try { s = Files.exists(f) ? Files.getLastModifiedTime(f).toMillis() : 0; } catch (Exception ignored) {}
        if (cached == null || s != stamp) {
            stamp = s;
            cached = parse(read(f));
        }
        return cached;
    }

    private static JsonObject read(Path f) {
        try {
            // Invalid JSON, or a top level that is not an object, is logged and the bundled copy
            // is used instead.
            if (Files.exists(f)) return JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            PFMicroverse.LOGGER.error("ZalvaDex Microverse : themes.json illisible, thèmes par défaut", e);
        }
        // When the resource is missing, the stream is null and the reader throws; that error is
        // rethrown as IllegalStateException.
        try (InputStream in = Themes.class.getResourceAsStream("/data/pfmicroverse/microverse/themes.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("themes.json manquant dans le jar", e);
        }
    }

    /**
     * A JSON object maps each language code to its label. A plain string is stored under "fr". An
     * absent element gives an empty map.
     */
    private static Map<String, String> names(JsonElement e) {
        Map<String, String> out = new LinkedHashMap<>();
        if (e == null) return out;
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> out.put(en.getKey(), en.getValue().getAsString()));
        else out.put("fr", e.getAsString());
        return out;
    }

    private static String str(JsonObject o, String k, String def) {
        return o.has(k) ? o.get(k).getAsString() : def;
    }

    private static Config parse(JsonObject root) {
        Map<String, Theme> themes = new LinkedHashMap<>();
        // The "themes" and "sizes" arrays are required. A repeated id replaces the earlier entry,
        // but the entry keeps its first position in the map.
        for (JsonElement e : root.getAsJsonArray("themes")) {
            JsonObject t = e.getAsJsonObject();
            List<Node> nodes = new ArrayList<>();
            if (t.has("nodes")) for (JsonElement ne : t.getAsJsonArray("nodes")) {
                JsonObject n = ne.getAsJsonObject();
                nodes.add(new Node(str(n, "type", "mound"), str(n, "block", null), str(n, "log", null),
                        str(n, "leaves", null), str(n, "soil", null), n.has("per1000") ? n.get("per1000").getAsDouble() : 0,
                        n.has("count") ? n.get("count").getAsInt() : 0, n.has("size") ? n.get("size").getAsInt() : 1,
                        n.has("regen") ? n.get("regen").getAsInt() : 300, n.has("nearWater") && n.get("nearWater").getAsBoolean()));
            }
            Theme th = new Theme(t.get("id").getAsString(), names(t.get("name")), t.has("tier") ? t.get("tier").getAsInt() : 1,
                    str(t, "icon", "minecraft:grass_block"), t.has("hidden") && t.get("hidden").getAsBoolean(),
                    str(t, "floor", "minecraft:stone"), str(t, "under", "minecraft:stone"),
                    t.has("depth") ? Math.max(0, t.get("depth").getAsInt()) : 3, nodes);
            themes.put(th.id(), th);
        }
        Map<String, Size> sizes = new LinkedHashMap<>();
        for (JsonElement e : root.getAsJsonArray("sizes")) {
            JsonObject s = e.getAsJsonObject();
            Size sz = new Size(s.get("id").getAsString(), names(s.get("name")), s.get("x").getAsInt(),
                    Math.max(2, Math.min(1000, s.get("y").getAsInt())), s.get("z").getAsInt(), s.get("tier").getAsInt(),
                    s.has("terrain") ? Math.max(0, Math.min(s.get("y").getAsInt() / 3, s.get("terrain").getAsInt())) : 0,
                    s.has("hidden") && s.get("hidden").getAsBoolean());
            sizes.put(sz.id(), sz);
        }
        // The fallback is the first size declared. It is evaluated even when startSize is present,
        // so an empty sizes array throws here.
        return new Config(themes, sizes, str(root, "startSize", sizes.keySet().iterator().next()));
    }

    /** Nom localisé (repli : le premier nom, sinon "?"). Langue absente → fr. */
    public static String name(Map<String, String> names, String lang) {
        // Only the first two characters are kept, so "en_us" becomes "en". A missing key, or an
        // empty map giving "?", falls back to the first stored label.
        String l = lang == null ? "fr" : lang.substring(0, Math.min(2, lang.length()));
        return names.getOrDefault(l, names.values().stream().findFirst().orElse("?"));
    }

    /** Résout "namespace:block[props]" ou "#namespace:tag" (→ premier membre du tag). null si invalide. */
    public static BlockState state(String spec) {
        if (spec == null || spec.isBlank()) return null;
        try {
            // "#minecraft:logs" resolves to the default state of the tag's first member in
            // iteration order. An unknown or empty tag gives null.
            if (spec.startsWith("#")) {
                TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.parse(spec.substring(1)));
                return BuiltInRegistries.BLOCK.getTag(tag).flatMap(set -> set.stream().findFirst())
                        .map(h -> h.value().defaultBlockState()).orElse(null);
            }
            // "minecraft:oak_log[axis=x]" is checked as "minecraft:oak_log". Unknown ids return
            // null, and bad properties also end as null through the catch.
            String id = spec.contains("[") ? spec.substring(0, spec.indexOf('[')) : spec;
            if (!BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(id))) return null;
            // false rejects block-entity data in the spec.
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), spec, false).blockState();
        } catch (Exception e) {
            return null;
        }
    }

    /** Bloc résolu ou, à défaut, l'état par défaut du bloc de repli. */
    static BlockState stateOr(String spec, Block fallback) {
        // stateOr("bad:id", Blocks.STONE) yields stone's default state.
        BlockState s = state(spec);
        return s == null ? fallback.defaultBlockState() : s;
    }

    static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }
}
