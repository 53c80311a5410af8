/*
 * Tests three features: the regressor's initial archive menu, the adaptor's archive slots with
 * defend and delete, and shrine_of_the_fallen cast by a player and by a mob. Each test starts a
 * Jobs session in target/test-archives with the listed skills learned, feeds it console lines and
 * menu clicks, and checks that the expected fragments appear in the output with Jobs.has.
 */
package com.jz.jeremistensura.skill;

import static com.jz.jeremistensura.skill.Jobs.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.registry.ModSkills;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class ArchivesAndShrineTest {
    @Test
    void regressorArchiveChoosesRaceAndSkillsOrdersTheTransmissionAndRecordsWorldlines() {
        Jobs j = new Jobs("test-archives", "limiter", "awakener", "beast_tamer", "returner");
        RegressorSkill.openInitialArchive(j.c.player);
        // The empty line picks up what openInitialArchive already printed, so the archive menu and
        // the result of click 0 are checked in one output.
        has(j.run("", "click 0"), "[0] Race: unchanged", "[1] Skills: 0/3", "[0] Race: jeremis_tensura:constellation");
        has(j.run("click 1", "click 0", "click 1", "click 2"), "[1] [ ] jeremis_tensura:beast_tamer", "[2] [x] jeremis_tensura:limiter");
        // The refusal names a limit of at most 3 skills.
        has(j.run("click 3"), "at most 3 skills");
        // The transmission order lists limiter as #1, the one transmitted first, and awakener as
        // #2.
        has(j.run("click 4", "click 2", "click 2"), "#1 jeremis_tensura:limiter - Click to transmit it first\n  [1] #2 jeremis_tensura:awakener");
        // Finishing archives worldline 1 with the chosen race and the three skills in order.
        has(j.run("click 3", "click 4"), "Worldline 1 archived: jeremis_tensura:constellation | jeremis_tensura:limiter, jeremis_tensura:awakener, jeremis_tensura:beast_tamer");
    }

    @Test
    void adaptorArchivesAnAdaptationForGoodAndOnlyDeletesItUndefended() {
        Jobs j = new Jobs("test-archives", "limiter");
        String id = "jeremis_tensura:limiter";
        ManasSkillInstance limiter = SkillAPI.getSkillsFrom(j.c.player).getSkill(ModSkills.LIMITER.get()).orElseThrow();
        // limiter is given a remove time of 60 before archiving, and after archiving it must no
        // longer be temporary.
        limiter.setRemoveTime(60);
        AdaptorSkill.openArchiveSlotMenu(j.c.player, id);
        has(j.run("click 1"), "Archived " + id + " in slot 2", "[0] Slot 1: empty - Archive " + id + " here\n  [1] Slot 2: " + id);
        assertFalse(limiter.isTemporarySkill());
        // An out-of-range slot 4 and a skill that was never adapted are both refused, so the two
        // results add up to 0.
        assertEquals(0, AdaptorSkill.commandArchiveToSlot(j.c.player, id, 4) + AdaptorSkill.commandArchiveToSlot(j.c.player, "tensura:merciless", 1));
        // Defend returns 1, and the delete that follows returns 0 because the adaptation is
        // defended, so 1 - 0 = 1.
        assertEquals(1, AdaptorSkill.commandDefend(j.c.player, id) - AdaptorSkill.commandDelete(j.c.player, id));
        // The second defend lifts the defence and returns 1, then delete succeeds with 1, so 1 + 1
        // = 2.
        assertEquals(2, AdaptorSkill.commandDefend(j.c.player, id) + AdaptorSkill.commandDelete(j.c.player, id));
        // The empty line collects the messages from all the direct calls above, in the order they
        // were made.
        has(j.run(""), "no archive slot 4", "not adapted to tensura:merciless", "defended from deletion", "stop defending it first", "no longer defended", "Deleted the adaptation");
        assertTrue(SkillAPI.getSkillsFrom(j.c.player).getSkill(ModSkills.LIMITER.get()).isEmpty());
    }

    @Test
    void adaptorKeepsAnArchivedAdaptationWhenAnotherIsArchivedIntoItsSlot() {
        Jobs j = new Jobs("test-archives", "limiter", "awakener");
        AdaptorSkill.openArchiveSlotMenu(j.c.player, "jeremis_tensura:limiter");
        j.run("click 0");
        AdaptorSkill.openArchiveSlotMenu(j.c.player, "jeremis_tensura:awakener");
        // An occupied slot is not overwritten: archiving awakener there is refused.
        has(j.run("click 0"), "Slot 1 holds jeremis_tensura:limiter; delete it first.");
        // limiter is still archived, so deleting it returns 1.
        assertEquals(1, AdaptorSkill.commandDelete(j.c.player, "jeremis_tensura:limiter"));
    }

    @Test
    void shrineStrikesWhatThePlayerLooksAtOrWhatTheCasterMobTargets() {
        Jobs j = new Jobs("test-archives", "shrine_of_the_fallen");
        j.run("ep 100000");
        // With enough EP but nothing in view, the skill reports that it finds no target.
        has(j.press("shrine_of_the_fallen", 0), "finds no target");
        LivingEntity zombie = j.spawn("zombie");
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        zombie.setHealth(100);
        // One strike on the zombie in view takes 30 of its 100 health.
        j.press("shrine_of_the_fallen", 0);
        assertEquals(70.0F, zombie.getHealth());
        has(j.run("status #" + zombie.getId()), "effect minecraft:slowness 2 for 100 ticks", "effect minecraft:weakness 2");
        // An immediate second press does not activate.
        has(j.press("shrine_of_the_fallen", 0), "did not activate");
        // After 200 ticks and with EP set to 1, the press is still refused, now for lack of
        // magicules.
        j.run("tick 200", "ep 1");
        has(j.press("shrine_of_the_fallen", 0), "did not activate", "Not enough magicules.");

        SkillAPI.getSkillsFrom(zombie).learnSkill(ModSkills.SHRINE_OF_THE_FALLEN.get());
        ManasSkillInstance shrine = SkillAPI.getSkillsFrom(zombie).getSkill(ModSkills.SHRINE_OF_THE_FALLEN.get()).orElseThrow();
        // A mob caster has no menu, so the mode is set in the instance tag, and the mob's target
        // takes the place of the player's view.
        shrine.getOrCreateTag().putInt("ShrineSelectedMode", 0);
        ((Mob) zombie).setTarget(j.c.player);
        j.c.player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        j.c.player.setHealth(100);
        // onRelease is called directly with the zombie as caster. The player loses 30 of 100
        // health and mode 0 goes on cooldown.
        shrine.getSkill().onRelease(shrine, zombie, 1, 0, 1);
        assertEquals(70.0F, j.c.player.getHealth());
        assertTrue(shrine.onCoolDown(0));
    }
}
