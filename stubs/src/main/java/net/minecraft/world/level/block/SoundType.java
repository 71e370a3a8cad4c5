// Stand-in for Minecraft: a block's sound set (no sound plays here).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType STONE = new SoundType(), WOOD = new SoundType(), GRAVEL = new SoundType(),
            GRASS = new SoundType(), SAND = new SoundType(), METAL = new SoundType(), GLASS = new SoundType(),
            AMETHYST = new SoundType(), NETHERITE_BLOCK = new SoundType(), EMPTY = new SoundType();
}
