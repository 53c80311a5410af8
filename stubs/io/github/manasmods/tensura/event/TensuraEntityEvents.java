// Stand-in (stubs/) for Tensura's entity events.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public interface TensuraEntityEvents {
    Event<Engrave> ENGRAVE_EVENT = EventFactory.createLoop();
    Event<SpiritualHurt> SPIRITUAL_HURT_EVENT = EventFactory.createLoop();

    interface Engrave { EventResult engrave(LivingEntity entity, ItemStack stack, Changeable<Holder<Enchantment>> engraving, Changeable<Integer> level); }

    interface SpiritualHurt { EventResult hurt(LivingEntity victim, Entity attacker, float original, float resistance, Changeable<Float> amount, Changeable<DamageSource> source); }
}
