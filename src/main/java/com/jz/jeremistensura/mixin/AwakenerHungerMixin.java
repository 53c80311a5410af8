/*
 * Before Player.causeFoodExhaustion runs, replaces its exhaustion argument with
 * AwakenerSkill.adjustHungerExhaustion's result for that player.
 */
package com.jz.jeremistensura.mixin;

import com.jz.jeremistensura.skill.AwakenerSkill;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Player.class)
public abstract class AwakenerHungerMixin {
    @ModifyVariable(method = "causeFoodExhaustion", at = @At("HEAD"), argsOnly = true)
    private float jeremis$reduceAwakenerHunger(float exhaustionLevel) {
        // The cast through Object is needed because the mixin class is not a Player at compile
        // time.
        return AwakenerSkill.adjustHungerExhaustion((Player) (Object) this, exhaustionLevel);
    }
}
