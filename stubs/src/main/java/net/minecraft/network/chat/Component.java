// Stand-in for Minecraft: Component, chat text (literal or translatable, with style and siblings).
package net.minecraft.network.chat;

public interface Component {
    Style getStyle();
    /** The shown text: translation keys resolved through the en_us lang files, arguments filled in. */
    String getString();
    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent empty() { return literal(""); }
}
