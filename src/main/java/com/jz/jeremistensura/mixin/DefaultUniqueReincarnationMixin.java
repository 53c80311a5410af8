/*
 * At the start of ReincarnationMenu.grantUniqueSkill, grants the server player the unique skill
 * stored in DefaultUniqueRuleData. This replaces Tensura's own pick. Each failed check just
 * returns, so the original method runs unchanged. A successful grant records the skill in the
 * overworld's unique storage and cancels the original.
 */
package com.jz.jeremistensura.mixin;

import com.jz.jeremistensura.registry.ModGameRules;
import com.jz.jeremistensura.rule.DefaultUniqueRuleData;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ReincarnationMenu.class, remap = false)
public abstract class DefaultUniqueReincarnationMixin {
    @Inject(method = "grantUniqueSkill", at = @At("HEAD"), cancellable = true)
    private static void jeremis$grantDefaultUnique(Player player, CallbackInfo ci) {
        // Non-server players fall through to the original grant.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // The mod's toggle must be on, and Tensura's no-unique-start rule must be off.
        if (!player.level().getGameRules().getBoolean(ModGameRules.DEFAULT_UNIQUE_TOGGLE)) {
            return;
        }
        if (player.level().getGameRules().getBoolean(TensuraGameRules.NO_UNIQUE_START)) {
            return;
        }
        ResourceLocation id = DefaultUniqueRuleData.get(serverPlayer.getServer()).selectedId();
        // No configured selection means the original method decides.
        if (id == null) {
            return;
        }
        ManasSkill ability = SkillAPI.getSkillRegistry().get(id);
        // An unknown id, or a skill whose type is not UNIQUE, leaves the original grant in place.
        if (!(ability instanceof Skill skill) || skill.getType() != Skill.SkillType.UNIQUE) {
            return;
        }
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> existing = storage.getSkill(ability);
        // If a permanent copy is already owned, the original is cancelled without granting again,
        // so no second unique is handed out. A temporary copy does not count and proceeds to a
        // fresh grant.
        if (existing.isPresent() && !existing.get().isTemporarySkill()) {
            ci.cancel();
            return;
        }
        TensuraSkillInstance instance = new TensuraSkillInstance(ability);
        // The tag is set before learning, so it is part of the instance that gets stored.
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        // If learnSkill fails, the callback is not cancelled and Tensura's own grant runs as the
        // fallback.
        if (SkillHelper.learnSkill(player, instance, -1, null)) {
            TensuraStorages.getUniqueStorageFrom(serverPlayer.getServer().overworld()).addSkill(id, player.getUUID());
            storage.markDirty();
            ci.cancel();
        }
    }
}
