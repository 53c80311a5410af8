/*
 * Gives a player one Stigma they have not learned and remembers it as the Stigma they hold
 * authority over. grantRandom picks from the unlearned Stigmas in ModSkills.STIGMAS and teaches
 * one. It then stores that Stigma's registry name under KEY through ProofOfValueManager.save.
 * authorized compares a skill id with the string under the same key in the PlayerPersisted
 * compound. Because it compares a single string, at most one Stigma id can match at a time.
 */
package com.jz.jeremistensura.constellation;

import com.jz.jeremistensura.registry.ModSkills;
import com.jz.jeremistensura.scenario.ProofOfValueManager;
import com.jz.jeremistensura.skill.ConstellationStigmaSkill;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.registries.DeferredHolder;

/** A cosmic awakening may grant one Stigma whose use does not need its constellation's sponsorship. */
public final class CosmicStigmaAuthority {
    /**
     * Key in the player's persisted data that holds the registry name of the authorized Stigma.
     */
    private static final String KEY = "JeremisCosmicStigmaAuthority";

    private CosmicStigmaAuthority() {
    }

    public static void grantRandom(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Stigmas the player already knows are filtered out, so a grant never repeats a skill the
        // player has.
        List<ConstellationStigmaSkill> open = ModSkills.STIGMAS.values().stream().map(DeferredHolder::get)
                .filter(stigma -> skills.getSkill(stigma).isEmpty()).toList();
        // Once every Stigma is known, nothing is learned, saved or announced.
        if (open.isEmpty()) return;
        // Uniform pick: with three open Stigmas, nextInt(3) yields 0, 1 or 2.
        ConstellationStigmaSkill stigma = open.get(player.getRandom().nextInt(open.size()));
        // If learning fails, the method returns before saving, so the stored authority always
        // names a Stigma that was actually learned here.
        if (!skills.learnSkill(stigma)) return;
        ProofOfValueManager.save(player, KEY, StringTag.valueOf(stigma.getRegistryName().toString()));
        player.sendSystemMessage(Component.literal("The Star Stream grants you the authority of a Stigma: ")
                .append(stigma.getName()).withStyle(ChatFormatting.GOLD));
    }

    public static boolean authorized(ServerPlayer player, ResourceLocation skillId) {
        // A null id is refused before toString could be called on it. Otherwise the id must match
        // the stored name exactly, namespace included.
        return skillId != null && skillId.toString()
                .equals(player.getPersistentData().getCompound("PlayerPersisted").getString(KEY));
    }
}
