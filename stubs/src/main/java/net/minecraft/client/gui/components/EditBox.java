// Stand-in for Minecraft's client: a one-line text field; typed characters go to its end.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String v) { value = v.length() > maxLength ? v.substring(0, maxLength) : v; }

    public void setMaxLength(int max) {
        maxLength = max;
        setValue(value);
    }

    public void setHint(Component hint) { this.hint = hint; }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!active || !isFocused() || c < ' ' || c == 127) return false;
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Only Backspace is handled in this stub, and it always deletes the last character;
        // Minecraft's field also handles cursor keys, Delete and selection shortcuts.
        if (!active || !isFocused() || key != InputConstants.KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        if (!value.isEmpty()) g.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
        else if (hint != null && !isFocused()) g.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0x808080);
    }
}
