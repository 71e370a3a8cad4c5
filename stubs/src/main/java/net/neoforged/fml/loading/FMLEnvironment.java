// Stand-in for NeoForge (FML): the side this game runs on; CLIENT for the integrated game.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
