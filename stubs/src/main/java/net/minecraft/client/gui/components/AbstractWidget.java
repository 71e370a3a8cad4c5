// Stand-in for Minecraft's client: a widget with bounds, message and tooltip that takes clicks on its bounds.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x, y;
    protected int width, height;
    public boolean active = true, visible = true;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }

    protected boolean clicked(double mx, double my) { return visible && mx >= x && my >= y && mx < x + width && my < y + height; }

    @Override public boolean isMouseOver(double mx, double my) { return active && clicked(mx, my); }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!active || button != 0 || !clicked(mx, my)) return false;
        // A handled click plays no sound in this stub, unlike Minecraft, which plays the
        // button-press sound before onClick.
        onClick(mx, my);
        return true;
    }

    public void onClick(double mx, double my) {}

    @Override
    public final void render(GuiGraphics g, int mx, int my, float partial) {
        if (!visible) return;
        renderWidget(g, mx, my, partial);
        if (tooltip != null && clicked(mx, my)) g.renderTooltip(Minecraft.getInstance().font, tooltip.message, mx, my);
    }

    protected abstract void renderWidget(GuiGraphics g, int mx, int my, float partial);
}
