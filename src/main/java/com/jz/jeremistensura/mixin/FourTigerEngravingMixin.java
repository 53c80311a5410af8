/*
 * Wraps each ItemStack.enchant call inside Tensura's EngravingHelper.grantRandomEngraving. The
 * enchantment is applied only when FourTigerSuppressionManager.canAddEngraving allows it for that
 * stack, and otherwise the call is skipped.
 */
package com.jz.jeremistensura.mixin;

import com.jz.jeremistensura.constellation.FourTigerSuppressionManager;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "io.github.manasmods.tensura.enchantment.EngravingHelper", remap = false)
public abstract class FourTigerEngravingMixin {
    /**
     * The target class is not remapped, but remap is true on the injection point because
     * ItemStack.enchant is a vanilla method whose name needs mapping.
     */
    @Redirect(
            method = "grantRandomEngraving",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/ItemStack;enchant(Lnet/minecraft/core/Holder;I)V",
                    remap = true
            )
    )
    private static void fourTiger$capDirectEngraving(ItemStack stack, Holder<Enchantment> enchantment, int level) {
        if (FourTigerSuppressionManager.canAddEngraving(stack, enchantment)) {
            stack.enchant(enchantment, level);
        }
    }
}
