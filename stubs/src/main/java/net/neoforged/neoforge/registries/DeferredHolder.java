// Stand-in for NeoForge: a holder for an entry a DeferredRegister registers; bound when its registry fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    // Stand-in: a holder bound at once (NeoForge's own entries).
    public static <R, T extends R> DeferredHolder<R, T> of(ResourceKey<R> key, T value) {
        DeferredHolder<R, T> h = new DeferredHolder<>(key);
        h.value = value;
        return h;
    }

    void bind(T v) { value = v; }

    @Override
    public T value() {
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + key);
        return value;
    }

    @Override
    public T get() { return value(); }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
