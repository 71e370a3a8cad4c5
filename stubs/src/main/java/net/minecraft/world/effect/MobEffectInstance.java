// Stand-in for Minecraft: net.minecraft.world.effect.MobEffectInstance
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    /** Takes the other instance when it is stronger, or as strong and longer; true when something changed. */
    public boolean update(MobEffectInstance other) {
        boolean longer = duration != INFINITE_DURATION && (other.duration == INFINITE_DURATION || other.duration > duration);
        // Minecraft also keeps a weaker but longer effect as a hidden one and updates ambient and
        // visibility even when level and time stay the same; this stub does neither.
        if (other.amplifier < amplifier || other.amplifier == amplifier && !longer) return false;
        amplifier = other.amplifier;
        duration = other.duration;
        ambient = other.ambient;
        visible = other.visible;
        return true;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        if (duration == INFINITE_DURATION) return true;
        return --duration > 0;
    }
}
