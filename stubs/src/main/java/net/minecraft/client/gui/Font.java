// Stand-in for Minecraft's client: a fixed-width font, 6 px a character, 9 px a line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String s) { return 6 * s.codePointCount(0, s.length()); }

    public int width(Component c) { return width(c.getString()); }

    public String plainSubstrByWidth(String s, int maxWidth) {
        int n = Math.min(maxWidth / 6, s.codePointCount(0, s.length()));
        return s.substring(0, s.offsetByCodePoints(0, n));
    }
}
