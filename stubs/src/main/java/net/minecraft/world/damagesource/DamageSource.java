// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSource
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

/**
 * Holds only the type, with no entities or position.
 */
public class DamageSource {
    private final Holder<DamageType> type;

    public DamageSource(Holder<DamageType> type) { this.type = type; }

    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
}
