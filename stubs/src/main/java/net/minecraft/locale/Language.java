// Stand-in for Minecraft: Language, the en_us translations from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            for (URL dir : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                if (dir.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.walk(Path.of(dir.toURI()), 3)) {
                        for (Path p : (Iterable<Path>) files::iterator)
                            if (LANG_FILE.matcher("assets/" + Path.of(dir.toURI()).relativize(p).toString().replace('\\', '/')).matches())
                                try (InputStream in = Files.newInputStream(p)) { read(in); }
                    }
                } else if (dir.openConnection() instanceof JarURLConnection jar) {
                    var file = jar.getJarFile();
                    for (var e : Collections.list(file.entries()))
                        if (LANG_FILE.matcher(e.getName()).matches()) try (InputStream in = file.getInputStream(e)) { read(in); }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the lang files", e);
        }
    }

    private void read(InputStream in) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
            table.put(e.getKey(), e.getValue().getAsString());
    }

    /** The translation, or the key itself when none is known. */
    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
