/*
 * Checks rules the mod applies around skills and reincarnation rather than single skill modes: how
 * copied Unique Skills are kept depending on a gamerule and Od Laguna, how the reincarnation
 * config pools are filled without losing user entries, and two Awakening and Awakener rules. Tests
 * call ManasCore skill storage and config APIs directly, and one reaches a private mixin handler
 * through reflection.
 */
package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.mixin.AwakenerAuraCostMixin;
import com.jz.jeremistensura.race.ReincarnationPoolInjector;
import com.jz.jeremistensura.registry.ModSkills;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class SkillRulesTest {
    @Test
    void copiedUniqueSkillsStayOnlyWithPermanentUniquePlusCopyingAndOdLagunaKeepsThree() {
        Jobs j = new Jobs("test-rules");
        SkillStorage skills = SkillAPI.getSkillsFrom(j.c.player);
        Component reason = Component.literal("Copied by Collector");
        // With the gamerule off, a Unique Skill learned with a "Copied by" reason is temporary and
        // gets a remove time of 12,000 ticks.
        j.run("/gamerule permanentUniquePlusCopying false");
        assertTrue(skills.learnSkill(ModSkills.JUDGEMENT.get().createDefaultInstance(), reason));
        assertEquals(12_000, skills.getSkill(ModSkills.JUDGEMENT.get()).orElseThrow().getRemoveTime());
        // With the rule on and Od Laguna learned, copied Unique Skills may stay permanently, up to
        // a limit.
        j.run("/gamerule permanentUniquePlusCopying true", "learn jeremis_tensura:od_laguna_lord_of_divine_protection");
        // Three different copied Unique Skills are accepted.
        for (ManasSkill unique : List.<ManasSkill>of(ModSkills.AWAKENER.get(), ModSkills.AVATAR.get(), ModSkills.BEAST_TAMER.get())) assertTrue(skills.learnSkill(unique.createDefaultInstance(), reason));
        // The copy is permanent, not temporary, and a fourth copied Unique Skill is refused; the
        // refusal is why the assertion is false.
        assertFalse(skills.getSkill(ModSkills.AWAKENER.get()).orElseThrow().isTemporarySkill() || skills.learnSkill(ModSkills.RULEBOOK.get().createDefaultInstance(), reason));
        // An empty command returns the pending output, which holds the notice about the limit of
        // three.
        Jobs.has(j.run(""), "Od Laguna can keep only 3 permanent copied Unique Skills");
    }

    @Test
    void reincarnationPoolKeepsUserEntriesAndAddsTheEnabledStarters() throws Exception {
        new Jobs("test-rules");
        // The config file lives in a new temporary directory so the test never writes to a shared
        // config.
        ReincarnationConfig config = new ReincarnationConfig(Files.createTempDirectory("pool").resolve("reincarnation.toml"));
        config.Skills.startingSkills = List.of("tensura:merciless", "jeremis_tensura:returner");
        ConfigRegistry.registerConfig(config);
        // Injection adds the mod's starters to the registered config in place.
        ReincarnationPoolInjector.inject();
        assertEquals(7, config.Skills.startingSkills.size());
        // The user's own entry stays first, and returner is removed even though the user listed
        // it, leaving seven entries.
        assertTrue(config.Skills.startingSkills.get(0).equals("tensura:merciless") && !config.Skills.startingSkills.contains("jeremis_tensura:returner"));
        assertTrue(config.Skills.secondSkills.contains("jeremis_tensura:awakener"));
        assertEquals(List.of("tensura:human", "jeremis_tensura:dokkaebi_egg", "jeremis_tensura:lesser_ocean_spirit", "jeremis_tensura:player"), config.Races.startingRaces);
        // Every injected race id must resolve in the race registry.
        assertTrue(config.Races.startingRaces.stream().allMatch(id -> RaceAPI.getRaceRegistry().containsKey(ResourceLocation.parse(id))));
        config.Races.startingRaces = List.of("tensura:human");
        // After the races list is reduced to a single human entry, a second injection leaves it
        // untouched.
        ReincarnationPoolInjector.inject();
        assertEquals(List.of("tensura:human"), config.Races.startingRaces);
    }

    @Test
    void awakeningOffersNoMenuModeAndAwakenersAuraDiscountIsForBattlewillOnly() throws Exception {
        Jobs j = new Jobs("test-rules", "awakening", "rulebook", "awakener");
        String modes = j.run("skill jeremis_tensura:awakening press 1", "click 0", "click 1");
        // The mode designer lists the rulebook mode but offers no simple commandment entry.
        assertTrue(modes.contains("== skill.jeremis_tensura.rulebook ==") && !modes.contains("simple commandment"), modes);
        // Fetches the mixin's private handler by name and parameter types; invoke is given a null
        // receiver, so the handler must be static.
        Method handler = AwakenerAuraCostMixin.class.getDeclaredMethod("jeremis$discountBattlewillAura", double.class, LivingEntity.class, double.class, double.class);
        handler.setAccessible(true);
        // With these arguments an Awakener holder still pays the full 100, so the discount does
        // not apply here.
        assertEquals(100.0, handler.invoke(null, 100.0, j.c.player, 100.0, 0.0));
    }
}
