// Stand-in for Minecraft's client: something a screen routes mouse and key input to.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mx, double my, int button) { return false; }
    default boolean mouseScrolled(double mx, double my, double dx, double dy) { return false; }
    default boolean keyPressed(int key, int scan, int mods) { return false; }
    default boolean charTyped(char c, int mods) { return false; }
    default boolean isMouseOver(double mx, double my) { return false; }
    default void setFocused(boolean focused) {}
}
