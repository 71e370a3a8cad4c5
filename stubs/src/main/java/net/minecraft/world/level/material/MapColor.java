// Stand-in for Minecraft: a block's map colour (nothing draws maps here).
package net.minecraft.world.level.material;

/**
 * Holds no id or colour here, and only a subset of Minecraft's colours.
 */
public final class MapColor {
    private MapColor() {}

    public static final MapColor NONE = new MapColor(), GRASS = new MapColor(), FIRE = new MapColor(),
            ICE = new MapColor(), METAL = new MapColor(), PLANT = new MapColor(), SNOW = new MapColor(), DIRT = new MapColor(),
            STONE = new MapColor(), WATER = new MapColor(), WOOD = new MapColor(), COLOR_ORANGE = new MapColor(),
            COLOR_LIGHT_BLUE = new MapColor(), COLOR_GRAY = new MapColor(), COLOR_CYAN = new MapColor(),
            COLOR_PURPLE = new MapColor(), COLOR_BLACK = new MapColor(), NETHER = new MapColor(), DEEPSLATE = new MapColor();
}
