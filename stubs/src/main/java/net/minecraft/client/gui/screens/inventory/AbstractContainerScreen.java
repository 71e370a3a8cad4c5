// Stand-in for Minecraft's client: a screen over a client menu, its panel centred; draws background, widgets, slot items, labels.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Component playerInventoryTitle = Component.translatable("container.inventory");
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY = imageHeight - 94;
    protected int leftPos, topPos;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override public T getMenu() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }

    protected boolean isHovering(int x, int y, int w, int h, double mx, double my) {
        mx -= leftPos;
        my -= topPos;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partial) {
        super.renderBackground(g, mx, my, partial);
        renderBg(g, partial, mx, my);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        for (Slot s : menu.slots) {
            if (s.getItem().isEmpty()) continue;
            g.renderItem(s.getItem(), leftPos + s.x, topPos + s.y);
            g.renderItemDecorations(font, s.getItem(), leftPos + s.x, topPos + s.y);
        }
        renderLabels(g, mx, my);
    }

    /** A click on a slot goes to the server as a slot click (shift held: QUICK_MOVE), else to the widgets. */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Slots get the click before the widgets in this stub, whereas Minecraft offers the click
        // to the widgets first and checks slots only if no widget takes it.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot s = menu.slots.get(i);
            if (isHovering(s.x, s.y, 16, 16, mx, my)) {
                slotClicked(s, i, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    protected abstract void renderBg(GuiGraphics g, float partial, int mx, int my);

    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    // The tooltip of the item in the slot under the mouse.
    protected void renderTooltip(GuiGraphics g, int mx, int my) {
        for (Slot s : menu.slots) {
            if (isHovering(s.x, s.y, 16, 16, mx, my) && s.hasItem()) {
                g.renderTooltip(font, s.getItem(), mx, my);
                return;
            }
        }
    }

    // Closing sends the close to the server, which takes the player's menu back to the inventory.
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
