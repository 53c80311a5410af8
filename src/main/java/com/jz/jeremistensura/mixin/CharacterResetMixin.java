/*
 * Hooks Tensura's reincarnation menu so that, on the server, the player's Limiter, Awakening and
 * cosmic awakening state are each cleared through their own manager before the menu grants a
 * unique skill.
 */
package com.jz.jeremistensura.mixin;

import com.jz.jeremistensura.skill.AwakeningManager;
import com.jz.jeremistensura.skill.LimiterManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;

import io.github.manasmods.tensura.menu.ReincarnationMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Tensura rolls a new Unique Skill when a character is (re)made: the old character's Limiter, Awaken and cosmic state go. */
@Mixin(value = ReincarnationMenu.class, remap = false, priority = 900)
public abstract class CharacterResetMixin {
    /**
     * Injected at HEAD, so all three resets run before any of grantUniqueSkill's own code.
     */
    @Inject(method = "grantUniqueSkill", at = @At("HEAD"))
    private static void jeremis$resetCharacter(Player player, CallbackInfo ci) {
        // The managers take a ServerPlayer, so client-side players are skipped and only the server
        // copy is reset.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        LimiterManager.onCharacterReset(serverPlayer);
        AwakeningManager.resetCharacter(serverPlayer);
        CosmicAwakeningManager.onCharacterReset(serverPlayer);
    }
}
