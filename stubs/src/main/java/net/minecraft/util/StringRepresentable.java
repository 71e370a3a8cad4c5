// Stand-in for Minecraft: StringRepresentable, enums with a serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
