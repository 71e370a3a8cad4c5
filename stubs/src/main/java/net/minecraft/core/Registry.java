// Stand-in for Minecraft: Registry, id <-> value lookups with numeric ids and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    T get(ResourceLocation id);
    T get(ResourceKey<T> key);
    boolean containsKey(ResourceLocation id);
    int getId(T value);
    T byId(int id);
    Set<ResourceLocation> keySet();
    Stream<T> stream();
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    Holder<T> wrapAsHolder(T value);
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);
    HolderLookup.RegistryLookup<T> asLookup();

    /** Stand-in: fills a tag with registered values (the bootstrap uses it in place of tag files). */
    @SuppressWarnings("unchecked")
    void bindTag(TagKey<T> tag, T... values);
}
