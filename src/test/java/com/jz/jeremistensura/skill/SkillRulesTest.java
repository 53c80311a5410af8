package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.mixin.AwakenerAuraCostMixin;
import com.jz.jeremistensura.race.ReincarnationPoolInjector;
import com.jz.jeremistensura.registry.ModSkills;
import console.Console;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SkillRulesTest {
    private static Console start() {
        Console c = Console.start(Path.of("target/test-rules"), 4);
        c.tick(5);
        return c;
    }

    private static boolean copy(ServerPlayer player, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(player).learnSkill(skill.createDefaultInstance(), Component.literal("Copied by Collector"));
    }

    @Test
    void copiedUniqueSkillsStayOnlyWithPermanentUniquePlusCopyingAndOdLagunaKeepsThree() {
        Console c = start();
        SkillStorage skills = SkillAPI.getSkillsFrom(c.player);
        c.run("/gamerule permanentUniquePlusCopying false");
        assertTrue(copy(c.player, ModSkills.JUDGEMENT.get()));
        assertEquals(12_000, skills.getSkill(ModSkills.JUDGEMENT.get()).orElseThrow().getRemoveTime());
        c.run("/gamerule permanentUniquePlusCopying true");
        c.run("learn jeremis_tensura:od_laguna_lord_of_divine_protection");
        for (ManasSkill unique : List.<ManasSkill>of(ModSkills.AWAKENER.get(), ModSkills.AVATAR.get(), ModSkills.BEAST_TAMER.get())) assertTrue(copy(c.player, unique));
        assertFalse(skills.getSkill(ModSkills.AWAKENER.get()).orElseThrow().isTemporarySkill());
        assertFalse(copy(c.player, ModSkills.RULEBOOK.get()));
        assertTrue(c.run("").contains("Od Laguna can keep only 3 permanent copied Unique Skills"));
    }

    @Test
    void reincarnationPoolKeepsUserEntriesAndAddsTheEnabledStarters() throws Exception {
        start();
        Path file = Path.of("target/test-rules/config/tensura/reincarnation.toml");
        Files.deleteIfExists(file.resolveSibling("reincarnation.toml.jeremis_races_seed_v1"));
        ReincarnationConfig config = new ReincarnationConfig(file);
        config.Skills.startingSkills = List.of("tensura:merciless", "jeremis_tensura:returner");
        ConfigRegistry.registerConfig(config);
        ReincarnationPoolInjector.inject();
        assertEquals(18, config.Skills.startingSkills.size());
        assertEquals("tensura:merciless", config.Skills.startingSkills.get(0));
        assertFalse(config.Skills.startingSkills.contains("jeremis_tensura:returner"));
        assertTrue(config.Skills.secondSkills.contains("jeremis_tensura:awakener"));
        assertEquals(List.of("tensura:human", "jeremis_tensura:dokkaebi_egg", "jeremis_tensura:lesser_ocean_spirit", "jeremis_tensura:player"), config.Races.startingRaces);
        config.Races.startingRaces = List.of("tensura:human");
        ReincarnationPoolInjector.inject();
        assertEquals(List.of("tensura:human"), config.Races.startingRaces);
    }

    @Test
    void awakeningOffersNoMenuModeAndAwakenersAuraDiscountIsForBattlewillOnly() throws Exception {
        Console c = start();
        c.run("learn jeremis_tensura:awakening");
        c.run("learn jeremis_tensura:rulebook");
        c.run("learn jeremis_tensura:awakener");
        String modes = c.run("skill jeremis_tensura:awakening press 1") + c.run("click 0") + c.run("click 1");
        assertTrue(modes.contains("== skill.jeremis_tensura.rulebook ==") && !modes.contains("simple commandment"), modes);
        Method handler = AwakenerAuraCostMixin.class.getDeclaredMethod("jeremis$discountBattlewillAura", double.class, net.minecraft.world.entity.LivingEntity.class, double.class, double.class);
        handler.setAccessible(true);
        assertEquals(100.0, handler.invoke(null, 100.0, c.player, 100.0, 0.0));
        assertTrue(TheOldestDreamSkill.isProtectedSkill(ResourceLocation.parse("jeremis_tensura:stigma_armed_zone")));
        assertFalse(TheOldestDreamSkill.isProtectedSkill(ResourceLocation.parse("jeremis_tensura:awakener")));
    }
}
