// Stand-in for Minecraft: MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override public Style getStyle() { return style; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : format(Language.getInstance().getOrDefault(key), args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /** Fills %s and %n$s (and %%) like the game; a malformed pattern shows the translation as it is. */
    private static String format(String fmt, Object[] args) {
        Matcher m = FORMAT.matcher(fmt);
        StringBuilder sb = new StringBuilder();
        int pos = 0, next = 0;
        while (m.find(pos)) {
            sb.append(fmt, pos, m.start());
            String conv = m.group(2);
            if (conv.equals("%") && m.group(1) == null) sb.append('%');
            else if (conv.equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i < 0 || i >= args.length) return fmt;
                sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
            } else return fmt;
            pos = m.end();
        }
        return sb.append(fmt.substring(pos)).toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() {
        return (key == null ? "literal{" + text : "translation{key='" + key + "', args=" + Arrays.toString(args)) + "}"
                + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + (style.equals(Style.EMPTY) ? "" : ", style=" + style);
    }
}
