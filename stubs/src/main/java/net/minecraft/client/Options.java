// Stand-in for Minecraft's client: the game options src reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
