// Stand-in for Minecraft: HolderLookup with its RegistryLookup and Provider.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /** Every registry here is built in, so any provider answers from BuiltInRegistries.REGISTRY. */
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> reg = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
            if (reg == null) throw new IllegalStateException("Missing registry: " + key);
            return reg.asLookup();
        }
    }
}
