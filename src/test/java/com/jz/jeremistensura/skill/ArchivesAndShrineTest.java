package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.registry.ModSkills;
import console.Console;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class ArchivesAndShrineTest {
    private static Console start(String... skills) {
        Console c = Console.start(Path.of("target/test-archives"), 4);
        c.tick(5);
        for (String skill : skills) c.run("learn jeremis_tensura:" + skill);
        return c;
    }

    private static LivingEntity sturdy(Console c, String type) {
        String id = c.run("spawn minecraft:" + type).replaceAll("(?s).*#(\\d+).*", "$1");
        LivingEntity mob = (LivingEntity) c.player.level().getEntity(Integer.parseInt(id));
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        mob.setHealth(100);
        c.run("look #" + id);
        return mob;
    }

    @Test
    void regressorArchiveChoosesRaceAndSkillsOrdersTheTransmissionAndRecordsWorldlines() {
        Console c = start("limiter", "awakener", "beast_tamer", "returner");
        RegressorSkill.openInitialArchive(c.player);
        assertTrue(c.run("").contains("[0] Race: unchanged - Click to cycle the race\n  [1] Skills: 0/3"));
        assertTrue(c.run("click 0").contains("[0] Race: jeremis_tensura:constellation"));
        String skills = c.run("click 1");
        assertTrue(skills.contains("[0] [ ] jeremis_tensura:awakener - Click to carry it over\n  [1] [ ] jeremis_tensura:beast_tamer"));
        c.run("click 0");
        c.run("click 1");
        assertTrue(c.run("click 2").contains("[2] [x] jeremis_tensura:limiter - Click to leave it behind"));
        assertEquals("The archive carries at most 3 skills.\n", c.run("click 3"));
        c.run("click 4");
        assertTrue(c.run("click 2").contains("[0] #1 jeremis_tensura:awakener"));
        assertTrue(c.run("click 2").contains("[0] #1 jeremis_tensura:limiter - Click to transmit it first\n  [1] #2 jeremis_tensura:awakener"));
        c.run("click 3");
        assertTrue(c.run("click 4").contains("Worldline 1 archived: jeremis_tensura:constellation | jeremis_tensura:limiter, jeremis_tensura:awakener, jeremis_tensura:beast_tamer\n== Worldline Archive =="));
    }

    @Test
    void adaptorArchivesAnAdaptationForGoodAndOnlyDeletesItUndefended() {
        Console c = start("limiter");
        String id = "jeremis_tensura:limiter";
        ManasSkillInstance limiter = SkillAPI.getSkillsFrom(c.player).getSkill(ResourceLocation.parse(id)).orElseThrow();
        limiter.setRemoveTime(60);
        AdaptorSkill.openArchiveSlotMenu(c.player, id);
        assertTrue(c.run("click 1").contains("Archived " + id + " in slot 2: it stays for good.\n== Archive " + id + " ==\n   Choose a slot.\n  [0] Slot 1: empty - Archive " + id + " here\n  [1] Slot 2: " + id));
        assertFalse(limiter.isTemporarySkill());
        assertEquals(0, AdaptorSkill.commandArchiveToSlot(c.player, id, 4) + AdaptorSkill.commandArchiveToSlot(c.player, "tensura:merciless", 1));
        assertEquals(1, AdaptorSkill.commandDefend(c.player, id));
        assertEquals(0, AdaptorSkill.commandDelete(c.player, id));
        assertEquals(2, AdaptorSkill.commandDefend(c.player, id) + AdaptorSkill.commandDelete(c.player, id));
        assertEquals("There is no archive slot 4.\nYou have not adapted to tensura:merciless.\n" + id + " is defended from deletion.\n" + id
                + " is defended; stop defending it first.\n" + id + " is no longer defended.\nDeleted the adaptation " + id + ".\n", c.run(""));
        assertTrue(SkillAPI.getSkillsFrom(c.player).getSkill(ResourceLocation.parse(id)).isEmpty());
    }

    @Test
    void shrineStrikesWhatThePlayerLooksAtOrWhatTheCasterMobTargets() {
        Console c = start("shrine_of_the_fallen");
        c.run("ep 100000");
        assertEquals("[action bar] The Shrine of the Fallen finds no target.\n", c.run("skill jeremis_tensura:shrine_of_the_fallen press 0"));
        LivingEntity zombie = sturdy(c, "zombie");
        c.run("skill jeremis_tensura:shrine_of_the_fallen press 0");
        assertEquals(70.0F, zombie.getHealth());
        assertTrue(c.run("status #" + zombie.getId()).contains("effect minecraft:slowness 2 for 100 ticks\n[status]   effect minecraft:weakness 2"));
        assertEquals("[console] the skill did not activate\n", c.run("skill jeremis_tensura:shrine_of_the_fallen press 0"));
        c.tick(200);
        c.run("ep 1");
        assertEquals("[console] the skill did not activate\n[action bar] Not enough magicules.\n", c.run("skill jeremis_tensura:shrine_of_the_fallen press 0"));

        SkillAPI.getSkillsFrom(zombie).learnSkill(ModSkills.SHRINE_OF_THE_FALLEN.get());
        ManasSkillInstance shrine = SkillAPI.getSkillsFrom(zombie).getSkill(ModSkills.SHRINE_OF_THE_FALLEN.get()).orElseThrow();
        shrine.getOrCreateTag().putInt("ShrineSelectedMode", 0);
        ((Mob) zombie).setTarget(c.player);
        c.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        c.player.setHealth(100);
        shrine.getSkill().onRelease(shrine, zombie, 1, 0, 1);
        assertEquals(70.0F, c.player.getHealth());
        assertTrue(shrine.onCoolDown(0));
    }
}
