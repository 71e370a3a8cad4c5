// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSources (a few vanilla damage types, registered with their tag)
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

public class DamageSources {
    @SuppressWarnings("unchecked")
    private static final Registry<DamageType> TYPES = (Registry<DamageType>) BuiltInRegistries.REGISTRY.get(Registries.DAMAGE_TYPE.location());
    private static final Holder<DamageType> GENERIC = register("generic", "generic");
    private static final Holder<DamageType> OUT_OF_WORLD = register("out_of_world", "outOfWorld");

    static { TYPES.bindTag(DamageTypeTags.BYPASSES_INVULNERABILITY, OUT_OF_WORLD.value()); }

    private static Holder<DamageType> register(String id, String msgId) {
        return TYPES.wrapAsHolder(Registry.register(TYPES, ResourceLocation.withDefaultNamespace(id), new DamageType(msgId)));
    }

    /**
     * A new source on each call here; Minecraft caches it and looks damage types up in the level's
     * registries.
     */
    public DamageSource generic() { return new DamageSource(GENERIC); }
    public DamageSource fellOutOfWorld() { return new DamageSource(OUT_OF_WORLD); }
}
