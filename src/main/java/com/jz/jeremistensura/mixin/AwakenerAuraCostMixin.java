/*
 * Replaces the amount argument of Tensura's EnergyHelper.isOutOfAuraConsuming before its body
 * runs. The value it uses is whatever AwakenerSkill.adjustBattlewillAuraCost returns for the
 * entity.
 */
package com.jz.jeremistensura.mixin;

import com.jz.jeremistensura.skill.AwakenerSkill;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = EnergyHelper.class, remap = false)
public abstract class AwakenerAuraCostMixin {
    @ModifyVariable(
            method = "isOutOfAuraConsuming(Lnet/minecraft/world/entity/LivingEntity;DD)D",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static double jeremis$discountBattlewillAura(double amount, LivingEntity entity, double originalAmount, double minimumAura) {
        // argsOnly with ordinal 0 picks the first double parameter, the amount. The other
        // parameters mirror the target's arguments and are not changed.
        return AwakenerSkill.adjustBattlewillAuraCost(entity, amount);
    }
}
