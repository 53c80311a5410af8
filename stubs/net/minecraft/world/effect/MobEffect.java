// Stand-in (stubs/) for Minecraft's MobEffect.
package net.minecraft.world.effect;

/**
 * Has no getColor, unlike vanilla.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
}
