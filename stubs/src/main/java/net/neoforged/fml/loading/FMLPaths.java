// Stand-in for NeoForge (FML): the game folder; the host (or a test) sets it.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".").toAbsolutePath().normalize();

    public Path get() { return path; }

    public void set(Path p) { path = p; }
}
