// Stand-in for Minecraft's client: a box with a label that a click ticks or clears.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private final Font font;
    private boolean selected;

    private Checkbox(int x, int y, Component message, Font font, boolean selected) {
        super(x, y, 17 + 4 + font.width(message), 17, message);
        this.font = font;
        this.selected = selected;
    }

    public static Builder builder(Component message, Font font) { return new Builder(message, font); }

    public boolean selected() { return selected; }

    @Override public void onClick(double mx, double my) { selected = !selected; }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        // Only the label is drawn in this stub; Minecraft also draws the box sprite, ticked or
        // empty.
        g.drawString(font, getMessage(), getX() + 21, getY() + 4, 0xE0E0E0);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x, y;
        private boolean selected;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Checkbox build() { return new Checkbox(x, y, message, font, selected); }
    }
}
