// Stand-in for Minecraft: net.minecraft.world.food.FoodProperties
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds) {
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private float eatSeconds = 1.6f;

        public Builder nutrition(int n) { nutrition = n; return this; }
        public Builder saturationModifier(float m) { saturationModifier = m; return this; }
        public Builder fast() { eatSeconds = 0.8f; return this; }

        public FoodProperties build() {
            // canAlwaysEat is always false here; the game's Builder sets it with alwaysEdible.
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2f, false, eatSeconds);
        }
    }
}
