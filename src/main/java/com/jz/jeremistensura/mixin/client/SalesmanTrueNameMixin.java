/*
 * Intercepts translation lookups on the client so that either translation key of the salesman
 * skill resolves to the literal text Soul Reaper when the local player holds that skill. Every
 * other key, and a player without the skill, falls through to the normal lookup with its fallback.
 */
package com.jz.jeremistensura.mixin.client;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Translates the {@code salesman} skill entry to its true name when the local player has that skill,
 * without changing the skill's registry path.
 */
@Mixin(ClientLanguage.class)
public abstract class SalesmanTrueNameMixin {
    /**
     * Despite the constant's name, this is the salesman skill's id, and it is used only to test
     * whether the player has the skill.
     */
    private static final ResourceLocation SOUL_REAPER =
            ResourceLocation.fromNamespaceAndPath("jeremis_tensura", "salesman");

    @Inject(method = "getOrDefault(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private void jeremis$ownerSeesTrueName(String key, String fallback, CallbackInfoReturnable<String> cir) {
        // Both key layouts are matched, and every other key returns before any player or skill
        // data is touched.
        if (!key.equals("skill.jeremis_tensura.salesman") && !key.equals("jeremis_tensura.skill.salesman")) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // There is no local player before a world is joined, so the normal translation is used
        // then.
        if (player != null && SkillAPI.getSkillsFrom(player).getSkill(SOUL_REAPER).isPresent()) {
            cir.setReturnValue("Soul Reaper");
        }
    }
}
