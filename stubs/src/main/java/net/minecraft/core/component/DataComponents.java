// Stand-in for Minecraft: net.minecraft.core.component.DataComponents (the components src uses)
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;

/**
 * Only custom data and unbreakable are defined here, so byId gives null for any other component
 * id.
 */
public class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_ID = new HashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("minecraft:custom_data",
            CustomData::copyTag, t -> CustomData.of((CompoundTag) t));
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("minecraft:unbreakable", u -> {
        CompoundTag t = new CompoundTag();
        if (!u.showInTooltip()) t.putBoolean("show_in_tooltip", false);
        return t;
    }, t -> new Unbreakable(!((CompoundTag) t).contains("show_in_tooltip") || ((CompoundTag) t).getBoolean("show_in_tooltip")));

    private static <T> DataComponentType<T> register(String id, Function<T, Tag> save, Function<Tag, T> load) {
        DataComponentType<T> type = new DataComponentType<>(id, save, load);
        BY_ID.put(id, type);
        return type;
    }

    /** Stand-in lookup by id, used when an item stack is parsed. */
    public static DataComponentType<?> byId(String id) { return BY_ID.get(id); }
}
