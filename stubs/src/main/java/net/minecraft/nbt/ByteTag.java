// Stand-in for Minecraft: ByteTag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte data;
    private ByteTag(byte data) { this.data = data; }
    /**
     * Always allocates; Minecraft caches instances.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return 1; }
    @Override public String getAsString() { return data + "b"; }
}
