// Stand-in for Minecraft's client: sends a menu button click to the server's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handleInventoryButtonClick(int containerId, int button) {
        Player p = minecraft.player;
        if (p.containerMenu.containerId == containerId && p.containerMenu.stillValid(p)) p.containerMenu.clickMenuButton(p, button);
    }
}
