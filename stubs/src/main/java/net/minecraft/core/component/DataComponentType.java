// Stand-in for Minecraft: net.minecraft.core.component.DataComponentType (with its NBT form for item saves)
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final String id;
    /**
     * In place of Minecraft's codecs, values turn to and from NBT through these two functions.
     */
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    DataComponentType(String id, Function<T, Tag> save, Function<Tag, T> load) {
        this.id = id;
        this.save = save;
        this.load = load;
    }

    public String id() { return id; }
    public Tag save(T value) { return save.apply(value); }
    public T load(Tag tag) { return load.apply(tag); }

    @Override public String toString() { return id; }
}
