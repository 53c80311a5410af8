/*
 * Changes the reason argument that AbilityGrantCommand.grant passes to SkillHelper.learnSkill.
 * When the command passes null, a literal text is supplied instead, and non-null reasons pass
 * through untouched.
 */
package com.jz.jeremistensura.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(targets = "io.github.manasmods.tensura.command.edit.ability.AbilityGrantCommand", remap = false)
public abstract class SalesmanCommandMixin {
    /**
     * Index 3 is counted from zero over learnSkill's parameters (entity, instance, int,
     * component), so it selects the MutableComponent reason.
     */
    @ModifyArg(
            method = "grant",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/ability/SkillHelper;learnSkill(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;ILnet/minecraft/network/chat/MutableComponent;)Z"
            ),
            index = 3
    )
    private MutableComponent salesman$commandReason(MutableComponent current) {
        // For example, null becomes the text "Ability grant command", while an existing component
        // is returned as is.
        return current == null ? Component.literal("Ability grant command") : current;
    }
}
