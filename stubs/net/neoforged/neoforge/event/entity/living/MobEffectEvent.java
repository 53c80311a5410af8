// Stand-in (stubs/) for NeoForge's MobEffectEvent.Applicable, posted before an effect is added.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /**
     * This is cancellable here, whereas NeoForge's Applicable takes a result that applies, blocks
     * or defers to the default check.
     */
    public static class Applicable extends MobEffectEvent implements ICancellableEvent {
        private final Entity source;

        public Applicable(LivingEntity entity, MobEffectInstance effect, Entity source) {
            super(entity, effect);
            this.source = source;
        }

        public Entity getEffectSource() { return source; }
    }
}
