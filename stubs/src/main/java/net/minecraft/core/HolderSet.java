// Stand-in for Minecraft: HolderSet, the entries of a tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();
    int size();
    boolean contains(Holder<T> holder);

    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        final List<Holder<T>> contents = new ArrayList<>();

        Named(TagKey<T> key) { this.key = key; }

        public TagKey<T> key() { return key; }
        @Override public Stream<Holder<T>> stream() { return contents.stream(); }
        @Override public int size() { return contents.size(); }
        @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
        @Override public boolean contains(Holder<T> holder) {
            // This also matches a different holder of the same value, whereas Minecraft's named
            // set compares the holders themselves.
            for (Holder<T> h : contents) if (h == holder || h.value() == holder.value()) return true;
            return false;
        }
    }
}
