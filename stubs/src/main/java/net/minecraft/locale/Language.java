// Stand-in for Minecraft: Language, the en_us translations from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import host.ModResources;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /**
     * The en_us files are read once and never reloaded, so selecting another language in
     * LanguageManager changes nothing, unlike Minecraft.
     */
    private Language() {
        ModResources.each("assets", LANG_FILE, (match, in) -> read(in));
    }

    private void read(InputStream in) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
            table.put(e.getKey(), e.getValue().getAsString());
    }

    /** The translation, or the key itself when none is known. */
    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
