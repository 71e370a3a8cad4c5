// Stand-in for Minecraft: net.minecraft.world.item.ItemCooldowns (ticked by the player)
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0f) > 0f; }

    public float getCooldownPercent(Item item, float partial) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0f;
        return Math.max(0f, (c[1] - (tickCount + partial)) / (float) (c[1] - c[0]));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }

    public void addCooldown(Item item, int ticks) { cooldowns.put(item, new int[] {tickCount, tickCount + ticks}); }
}
