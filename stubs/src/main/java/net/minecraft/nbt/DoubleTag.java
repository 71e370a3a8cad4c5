// Stand-in for Minecraft: DoubleTag.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double data;
    private DoubleTag(double data) { this.data = data; }
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return 6; }
    @Override public String getAsString() { return data + "d"; }
}
