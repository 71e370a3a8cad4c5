// Stand-in for Minecraft: Style, a component's colour and formats.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only a colour and five formats, with the colour as a ChatFormatting; Minecraft's Style
 * also has click and hover events, insertion and font.
 */
public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> EMPTY;
            default -> new Style(f, bold, italic, underlined, strikethrough, obfuscated);
        };
    }
}
