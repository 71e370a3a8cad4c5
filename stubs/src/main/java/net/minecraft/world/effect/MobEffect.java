// Stand-in for Minecraft: net.minecraft.world.effect.MobEffect
package net.minecraft.world.effect;

/**
 * Has no colour, unlike Minecraft's MobEffect.
 */
public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category) {
        this.category = category;
    }

    public MobEffectCategory getCategory() { return category; }
}
