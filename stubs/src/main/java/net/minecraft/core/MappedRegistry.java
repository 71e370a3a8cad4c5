// Stand-in for Minecraft: MappedRegistry, the registry implementation.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return getTag(tag); }
    };

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * This stub has no frozen state, so registering is accepted at any time. Minecraft's
     * MappedRegistry rejects register calls once the registry is frozen.
     */
    public Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (byLocation.containsKey(k.location())) throw new IllegalStateException("Duplicate registration " + k);
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + k);
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        byId.add(ref);
        byLocation.put(k.location(), ref);
        byKey.put(k, value);
        byValue.put(value, ref);
        ids.put(value, byId.size() - 1);
        return ref;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().location(); }
    @Override public T get(ResourceLocation id) { Holder.Reference<T> r = id == null ? null : byLocation.get(id); return r == null ? null : r.value(); }
    @Override public T get(ResourceKey<T> k) { return byKey.get(k); }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }
    @Override public int getId(T value) { return ids.getOrDefault(value, -1); }
    @Override public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Stream<T> stream() { return byId.stream().map(Holder.Reference::value); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byLocation.get(k.location())); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : () -> value; }
    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { HolderSet.Named<T> s = tags.get(tag); return s == null ? List.of() : s; }
    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

    @SafeVarargs
    @Override public final void bindTag(TagKey<T> tag, T... values) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (T v : values) {
            Holder.Reference<T> r = byValue.get(v);
            if (r == null) throw new IllegalArgumentException("Unregistered value in tag " + tag.location());
            if (!r.tags.contains(tag)) { r.tags.add(tag); set.contents.add(r); }
        }
    }

    @Override public String toString() { return "Registry[" + key.location() + " (" + byId.size() + ")]"; }
}
