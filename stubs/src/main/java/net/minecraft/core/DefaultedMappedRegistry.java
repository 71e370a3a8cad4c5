// Stand-in for Minecraft: DefaultedMappedRegistry (air for blocks and items, empty for fluids).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    private T fallback() { return super.get(defaultKey); }

    @Override public ResourceLocation getDefaultKey() { return defaultKey; }
    @Override public ResourceLocation getKey(T value) { ResourceLocation k = super.getKey(value); return k == null ? defaultKey : k; }
    @Override public T get(ResourceLocation id) { T v = super.get(id); return v == null ? fallback() : v; }
    @Override public T get(ResourceKey<T> key) { T v = super.get(key); return v == null ? fallback() : v; }
    @Override public int getId(T value) { int id = super.getId(value); return id < 0 ? super.getId(fallback()) : id; }
    @Override public T byId(int id) { T v = super.byId(id); return v == null ? fallback() : v; }
}
