// Stand-in for NeoForge: mod-bus event fired once per registry; DeferredRegisters add their entries to it.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        this.key = key;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return key; }

    public Registry<?> getRegistry() { return registry; }

    // Stand-in for the loader: one event per built-in registry, blocks first and items last
    // (items and block entity types are made from blocks).
    public static void postAll(IEventBus modBus) {
        List<Registry<?>> order = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(order::add);
        order.sort(Comparator.comparingInt(r -> r == BuiltInRegistries.BLOCK ? 0 : r == BuiltInRegistries.ITEM ? 2 : 1));
        for (Registry<?> r : order) modBus.post(new RegisterEvent(r.key(), r));
    }
}
