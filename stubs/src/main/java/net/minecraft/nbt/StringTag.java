// Stand-in for Minecraft: StringTag.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String data;
    /**
     * No null check; Minecraft's StringTag rejects null with a NullPointerException.
     */
    private StringTag(String data) { this.data = data; }
    public static StringTag valueOf(String data) { return new StringTag(data); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    /** The plain string (not quoted). */
    @Override public String getAsString() { return data; }
    static String quote(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
    @Override public String toString() { return quote(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}
