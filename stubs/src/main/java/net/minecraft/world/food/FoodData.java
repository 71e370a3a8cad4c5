// Stand-in for Minecraft: net.minecraft.world.food.FoodData (food level, saturation, exhaustion)
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5f;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float s) { saturationLevel = s; }
    public float getExhaustionLevel() { return exhaustionLevel; }
    public boolean needsFood() { return foodLevel < 20; }

    public void addExhaustion(float amount) { exhaustionLevel = Math.min(exhaustionLevel + amount, 40f); }

    public void eat(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0f, Math.min(foodLevel, saturationLevel + saturation));
    }

    /** Each 4 exhaustion costs a point of saturation, or of food once saturation is gone. */
    public void tick(Player player) {
        // The game takes off 4 exhaustion at most once per tick and also heals or starves the
        // player; this stub loops and never touches health.
        while (exhaustionLevel >= 4f) {
            exhaustionLevel -= 4f;
            if (saturationLevel > 0f) saturationLevel = Math.max(saturationLevel - 1f, 0f);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }
}
