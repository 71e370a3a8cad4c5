// Stand-in for Minecraft's client: draws nothing; records the text, items and fills it is given.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    // What a test reads: every string drawn (tooltips included), item rendered and rectangle filled {x1, y1, x2, y2, color}.
    public final List<String> strings = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();

    public int guiWidth() { return Minecraft.getInstance().guiWidth; }

    public int guiHeight() { return Minecraft.getInstance().guiHeight; }

    /**
     * Only the rectangle is recorded; nothing is drawn, unlike Minecraft, which fills it on
     * screen.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new int[] {x1, y1, x2, y2, color}); }

    /**
     * Records and draws nothing in this stub, unlike Minecraft, which draws the rectangle's
     * border.
     */
    public void renderOutline(int x, int y, int w, int h, int color) {}

    public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
        strings.add(s);
        return x + font.width(s);
    }

    public int drawString(Font font, String s, int x, int y, int color) { return drawString(font, s, x, y, color, true); }

    public int drawString(Font font, Component c, int x, int y, int color, boolean shadow) {
        return drawString(font, c.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component c, int x, int y, int color) { return drawString(font, c.getString(), x, y, color, true); }

    public void drawCenteredString(Font font, String s, int x, int y, int color) { drawString(font, s, x - font.width(s) / 2, y, color); }

    public void drawCenteredString(Font font, Component c, int x, int y, int color) { drawCenteredString(font, c.getString(), x, y, color); }

    public void renderTooltip(Font font, Component c, int x, int y) { strings.add(c.getString()); }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) { strings.add(stack.getHoverName().getString()); }

    public void renderItem(ItemStack stack, int x, int y) { items.add(stack); }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (!stack.isEmpty() && (text != null || stack.getCount() != 1)) strings.add(text != null ? text : String.valueOf(stack.getCount()));
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y, null); }
}
