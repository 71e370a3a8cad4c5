// Stand-in for Minecraft's client: a screen holding widgets; init at the window size, input routed to the widget under the point.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        setFocused(null);
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, children::remove));
    }

    private void addEventWidget(GuiEventListener l) {
        if (l instanceof Renderable r) renderables.add(r);
        children.add(l);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() { return children; }

    public GuiEventListener getFocused() { return focused; }

    public void setFocused(GuiEventListener l) {
        if (focused != null) focused.setFocused(false);
        focused = l;
        if (l != null) l.setFocused(true);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        for (GuiEventListener l : children) {
            if (l.mouseClicked(mx, my, button)) {
                setFocused(l);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        for (GuiEventListener l : children) if (l.isMouseOver(mx, my) && l.mouseScrolled(mx, my, dx, dy)) return true;
        return false;
    }

    public boolean keyPressed(int key, int scan, int mods) {
        // Escape always closes the screen in this stub; Minecraft closes it only when
        // shouldCloseOnEsc allows, and it also moves focus with Tab.
        if (key == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(key, scan, mods);
    }

    public static boolean hasShiftDown() {
        return Minecraft.getInstance().isKeyDown(InputConstants.KEY_LSHIFT) || Minecraft.getInstance().isKeyDown(InputConstants.KEY_RSHIFT);
    }

    public boolean charTyped(char c, int mods) { return focused != null && focused.charTyped(c, mods); }

    public void onClose() { minecraft.setScreen(null); }

    // Called by Minecraft.setScreen when another screen (or none) takes this one's place.
    public void removed() {}

    public boolean isPauseScreen() { return true; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        for (Renderable r : renderables) r.render(g, mx, my, partial);
    }

    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {}
}
