// Stand-in for Minecraft: net.minecraft.world.item.BucketItem (holds its fluid; filling and emptying go through NeoForge's FluidUtil)
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties p) {
        super(p);
        this.content = content;
    }
}
