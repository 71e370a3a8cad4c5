// Stand-in for Minecraft: NonNullList, a fixed-size list filled with a default value.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;

    private NonNullList(Object[] items) { this.items = items; }

    /**
     * A null fill is accepted here, unlike Minecraft's NonNullList, which rejects it.
     */
    public static <E> NonNullList<E> withSize(int size, E fill) {
        Object[] items = new Object[size];
        Arrays.fill(items, fill);
        return new NonNullList<>(items);
    }

    @SuppressWarnings("unchecked")
    @Override public E get(int i) { return (E) items[i]; }
    @Override public E set(int i, E e) {
        E old = get(i);
        items[i] = java.util.Objects.requireNonNull(e);
        return old;
    }
    @Override public int size() { return items.length; }
}
