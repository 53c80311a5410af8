// Stand-in (stubs/) for Tensura's EngravingHelper: engraves a random engraving on a stack.
package io.github.manasmods.tensura.enchantment;

import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EngravingHelper {
    private EngravingHelper() {
    }

    public static boolean grantRandomEngraving(LivingEntity entity, ItemStack stack, Holder<Enchantment> engraving, int level) {
        Changeable<Holder<Enchantment>> chosen = Changeable.of(engraving);
        Changeable<Integer> chosenLevel = Changeable.of(level);
        EventResult result = TensuraEntityEvents.ENGRAVE_EVENT.invoker().engrave(entity, stack, chosen, chosenLevel);
        if (result.isFalse() || chosen.isEmpty()) return false;
        stack.enchant(chosen.get(), chosenLevel.get());
        return true;
    }
}
