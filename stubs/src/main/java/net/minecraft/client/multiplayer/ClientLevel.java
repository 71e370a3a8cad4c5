// Stand-in for Minecraft's client: the client's view of the level the local player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;

public class ClientLevel {
    private final Player player;

    public ClientLevel(Player player) { this.player = player; }

    public long getGameTime() { return player.level().getGameTime(); }
}
