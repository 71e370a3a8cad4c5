// Stand-in for Create: the heat level property of heaters.
package com.simibubi.create.content.processing.burner;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BlazeBurnerBlock {
    public static final EnumProperty<HeatLevel> HEAT_LEVEL = EnumProperty.create("blaze", HeatLevel.class);

    public enum HeatLevel implements StringRepresentable {
        NONE, SMOULDERING, FADING, KINDLED, SEETHING;

        public boolean isAtLeast(HeatLevel level) { return ordinal() >= level.ordinal(); }

        @Override
        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
}
