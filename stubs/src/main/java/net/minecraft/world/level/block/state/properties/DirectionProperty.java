// Stand-in for Minecraft: a facing property over some directions.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import net.minecraft.core.Direction;

public final class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, Collection<Direction> values) { super(name, Direction.class, values); }

    public static DirectionProperty create(String name, Direction... values) {
        // An empty array gives all six directions here, while Minecraft throws on an empty value
        // list.
        return new DirectionProperty(name, Arrays.asList(values.length == 0 ? Direction.values() : values));
    }

    public static DirectionProperty create(String name, java.util.function.Predicate<Direction> filter) {
        return new DirectionProperty(name, Arrays.stream(Direction.values()).filter(filter).toList());
    }
}
