// Stand-in for Minecraft: Holder, a reference to a registry value.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** Tag membership, answered by the registry the tag belongs to. */
    @SuppressWarnings("unchecked")
    default boolean is(TagKey<T> tag) {
        Registry<T> reg = (Registry<T>) BuiltInRegistries.REGISTRY.get(tag.registry().location());
        return reg != null && reg.getTag(tag).map(s -> s.contains(this)).orElse(false);
    }

    /** A registered entry: its key, value and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        final List<TagKey<T>> tags = new ArrayList<>();

        Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
