// Stand-in for the loader's resource packs: the files that the mods on the classpath ship under one top folder.
package host;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ModResources {
    private ModResources() {}

    /** Hands each file under top (assets or data) whose path, from top on, matches file to read, with the match. */
    public static void each(String top, Pattern file, BiConsumer<Matcher, InputStream> read) {
        try {
            for (URL dir : Collections.list(ModResources.class.getClassLoader().getResources(top))) {
                if (dir.getProtocol().equals("file")) {
                    Path root = Path.of(dir.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path p : (Iterable<Path>) files::iterator) {
                            Matcher m = file.matcher(top + "/" + root.relativize(p).toString().replace('\\', '/'));
                            if (m.matches()) try (InputStream in = Files.newInputStream(p)) { read.accept(m, in); }
                        }
                    }
                } else if (dir.openConnection() instanceof JarURLConnection jar) {
                    var zip = jar.getJarFile();
                    for (var e : Collections.list(zip.entries())) {
                        Matcher m = file.matcher(e.getName());
                        if (m.matches()) try (InputStream in = zip.getInputStream(e)) { read.accept(m, in); }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the " + top + " files", e);
        }
    }
}
