// Stand-in for DataFixerUpper: MapCodec. Blocks hand one out from codec(); here it only builds the value.
package com.mojang.serialization;

import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Supplier<? extends A> unit;

    private MapCodec(Supplier<? extends A> unit) { this.unit = unit; }

    public static <A> MapCodec<A> unit(Supplier<? extends A> unit) { return new MapCodec<>(unit); }

    public A decode() { return unit.get(); }
}
