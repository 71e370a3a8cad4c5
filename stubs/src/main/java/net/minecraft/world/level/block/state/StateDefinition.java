// Stand-in for Minecraft: the properties of a block and every state built from them, interned.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only duplicate names are rejected here; Minecraft's Builder.add also throws for a badly formed
 * property name or a property with fewer than two values.
 */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final List<S> states = new ArrayList<>();
    private final Map<List<Object>, S> byValues = new HashMap<>();

    public interface Factory<O, S> { S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition); }

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<List<Object>> combos = new ArrayList<>();
        combos.add(List.of());
        for (Property<?> p : properties) {
            List<List<Object>> next = new ArrayList<>();
            for (List<Object> c : combos)
                for (Object v : p.getPossibleValues()) { List<Object> n = new ArrayList<>(c); n.add(v); next.add(n); }
            combos = next;
        }
        for (List<Object> c : combos) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (int i = 0; i < c.size(); i++) values.put(properties.get(i), (Comparable<?>) c.get(i));
            S s = factory.create(owner, java.util.Collections.unmodifiableMap(values), this);
            states.add(s);
            byValues.put(List.copyOf(c), s);
        }
    }

    public O getOwner() { return owner; }
    public Collection<Property<?>> getProperties() { return properties; }
    public S any() { return states.get(0); }

    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    /** The interned state holding these values (in property order). */
    S lookup(Map<Property<?>, Comparable<?>> values) {
        List<Object> key = new ArrayList<>(properties.size());
        for (Property<?> p : properties) key.add(values.get(p));
        return byValues.get(key);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new java.util.TreeMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.containsKey(p.getName())) throw new IllegalArgumentException(owner + " has duplicate property " + p.getName());
                properties.put(p.getName(), p);
            }
            return this;
        }

        /**
         * Takes only the factory here; Minecraft's Builder.create also takes a function that gives
         * the owner's default state.
         */
        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}
