// Stand-in for Minecraft's client: sends a menu button click to the server's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Sends a slot click to the server's open menu. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        Player p = minecraft.player;
        if (p.containerMenu.containerId == containerId && p.containerMenu.stillValid(p)) p.containerMenu.clicked(slotId, button, type, p);
    }

    public void handleInventoryButtonClick(int containerId, int button) {
        Player p = minecraft.player;
        if (p.containerMenu.containerId == containerId && p.containerMenu.stillValid(p)) p.containerMenu.clickMenuButton(p, button);
    }
}
