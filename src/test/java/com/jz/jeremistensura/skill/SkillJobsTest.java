/*
 * Exercises the mod's active skills end to end through a text-driven harness: each test learns the
 * named skills, grants a large EP pool, then presses skill modes, clicks menu rows, ticks the
 * world and spawns mobs. The returned console text is checked with has for expected message
 * fragments, and player or entity state is asserted directly where a message is not enough.
 * Several tests depend on step order, such as lowering EP before a press to force a magicule
 * failure, or fixing the player's random seed before a random outcome.
 */
package com.jz.jeremistensura.skill;

import static com.jz.jeremistensura.skill.Jobs.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.registry.ModSkills;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class SkillJobsTest {
    private static final String OD = "od_laguna_lord_of_divine_protection";
    private static final String DOQ = "disaster_of_questions";

    /**
     * Learns the given skills into a fresh harness and grants 3,000,000 EP so that presses are not
     * refused for cost; tests that need a cost failure lower EP again with "ep 10".
     */
    private static Jobs start(String... skills) {
        Jobs j = new Jobs("test-skills", skills);
        j.run("ep 3000000");
        return j;
    }

    @Test
    void limiterSealsAStatAndReleasesEverySeal() {
        Jobs j = start("limiter");
        // Press 0 opens the limiter menu and the clicks pick the first stat and seal it; at 99%
        // sealed, maximum health drops from 20 to 1.
        has(j.run("skill jeremis_tensura:limiter press 0", "click 0", "click 5"), "[0] Maximum HP - 99% sealed; 1% usable.");
        assertEquals(1.0F, j.c.player.getMaxHealth());
        // Clicks 7 then 6 undo the seal; maximum health returns to the full 20, showing that
        // releasing restores the stat exactly.
        has(j.run("click 7", "click 6"), "[0] Maximum HP - 0% sealed");
        assertEquals(20.0F, j.c.player.getMaxHealth());
    }

    @Test
    void awakeningPressesTheDesignedModesAndSkipsThemOnCooldown() {
        Jobs j = start("awakening", "divine_blessing");
        // Mode 0 refuses to fire until a design is saved through mode 1.
        has(j.press("awakening", 0), "Design first.");
        // Builds a design in the mode 1 menu and sets its phrase by typing; the final row listing
        // shows the stored phrase.
        has(j.run("skill jeremis_tensura:awakening press 1", "click 0", "click 0", "click 1", "click 3", "type I awaken", "click 5"), "[3] Phrase - I awaken");
        // The design calls the Divine Blessing miracle, which is why that skill is learned in
        // start, and the typed phrase is shown as a subtitle.
        has(j.press("awakening", 0), "Miracle purged all negativity.\n[subtitle] I awaken");
        // Twenty ticks later the same press is refused because the selected mode is still held or
        // on cooldown.
        has(j.run("tick 20", "skill jeremis_tensura:awakening press 0"), "held or cooling down.", "No selected mode could activate.");
    }

    @Test
    void awakenerReinforcesStrikesAndGetsASecondWind() {
        Jobs j = start("awakener");
        has(j.press("awakener", 0), "Aura Reinforcement enabled.");
        has(j.press("awakener", 1), "Aura Strike primed.");
        LivingEntity zombie = j.spawn("zombie");
        // The strike primed by mode 1 kills a fresh zombie with a single hit.
        j.run("hit #" + zombie.getId());
        assertTrue(zombie.isDeadOrDying());
        // At full health Second Wind is refused; it needs the player below 30% of maximum health.
        has(j.press("awakener", 2), "below 30% HP.");
        // 4 of 20 HP is 20%, below the 30% threshold, so the next press succeeds.
        j.c.player.setHealth(4);
        // Mode 2 is pressed twice: the first triggers Second Wind and the second reports that it
        // did not activate.
        has(j.press("awakener", 2, 2), "Your body refuses to give out.", "did not activate");
        has(j.press("awakener", 3), "requires full Awakener mastery.");
        // Awakener scales hunger exhaustion, so 1.0 becomes 0.8.
        assertEquals(0.8F, AwakenerSkill.adjustHungerExhaustion(j.c.player, 1.0F));
    }

    @Test
    void divineBlessingPraysWorksMiraclesManagesAndInspires() {
        Jobs j = start("divine_blessing");
        // Pressing prayer twice grants a blessing once and then reports no activation.
        has(j.press("divine_blessing", 0, 0), "Received Divine Blessing: ", "did not activate");
        has(j.press("divine_blessing", 1), "Miracle purged all negativity.");
        has(j.press("divine_blessing", 2), "1/3 Blessing slots occupied", "Enabled: ");
        // Clicking the first row of the management menu toggles that blessing from enabled to
        // disabled.
        has(j.run("click 0"), "Disabled: ");
        // Dropping EP to 10 and letting 40 ticks pass sets up the magicule failure on the next
        // press.
        j.run("ep 10", "tick 40");
        has(j.press("divine_blessing", 2), "did not activate", "Not enough magicules.");
        // EP is restored so that mode 3 can open Skill Creation.
        j.run("ep 3000000");
        // The press output and the following click output are joined so one check covers the menu
        // header and the granted Divine Inspiration.
        has(j.press("divine_blessing", 3) + j.run("click 0"), "== Skill Creation ==", "Received Divine Blessing: Divine Inspiration");
    }

    @Test
    void divineBlessingSaysItsSlotsAreFullWhenPrayingNotEveryTickWhileBurning() {
        Jobs j = start("divine_blessing");
        // One hit each of three damage types fills all three blessing slots (management reported
        // 1/3 in the previous test).
        for (String hit : new String[] {"magic", "fall", "explosion"}) j.c.player.hurt(j.c.player.damageSources().source(hit), 1);
        j.c.player.setRemainingFireTicks(100);
        // The slots are already full while burning; the five fire ticks must not print the
        // "occupied" notice on every tick.
        String burning = j.run("tick 5");
        assertTrue(!burning.contains("occupied"), burning);
        // Only an explicit prayer reports that every slot is occupied.
        has(j.press("divine_blessing", 0), "All Blessing Slots are occupied.");
    }

    @Test
    void odLagunaArchivesTenBlessingsInspiresOnItsOwnModeAndItsProtectionNullifies() {
        Jobs j = start(OD);
        String archive = j.press(OD, 0);
        // Splitting on the phrase gives one more piece than there are matches, so 11 pieces means
        // exactly ten blessings were archived, none refused as occupied.
        assertTrue(archive.split("Received Divine Blessing").length == 11 && !archive.contains("occupied"), archive);
        // Seeding the player's random source makes the inspiration roll in mode 3 repeatable.
        j.c.player.getRandom().setSeed(0);
        has(j.press(OD, 3), "elevated Fire Resistance into a Nullification.");
        String pool = j.press(OD, 2);
        // The inspiration pool offers awakener but excludes every stigma_ skill and returner.
        assertTrue(pool.contains("jeremis_tensura:awakener") && !pool.contains("stigma_") && !pool.contains("returner"), pool);
        // With Fire Resistance raised to Nullification, 15 fire damage leaves the player at the
        // full 20 health.
        j.c.player.hurt(j.c.player.damageSources().onFire(), 15);
        assertEquals(20.0F, j.c.player.getHealth());
        has(j.press(OD, 1, 1), "Od Laguna answered with a Miracle.", "did not activate");
    }

    @Test
    void disasterOfQuestionsOpensTheVaultAsksArmsAndFiresOnceTheSealsAreBroken() {
        Jobs j = start(DOQ);
        has(j.press(DOQ, 0), "== Persistent Subspace ==");
        LivingEntity zombie = j.spawn("zombie");
        // Breaking one seal gives a 5% EP bonus and counts 1 of 30 seals.
        has(j.press(DOQ, 1), "A seal broke. EP bonus: +5% (1/30).");
        has(j.press(DOQ, 2, 2), "Holy Weapon: 240s", "did not activate");
        // Before enough seals are broken, mode 3 prints nothing.
        assertEquals("", j.press(DOQ, 3));
        // Sets the broken seal count to 7 directly on the player's Disaster of Questions instance
        // instead of breaking them one at a time.
        DisasterOfQuestionsSkill.initializeBrokenSeals(SkillAPI.getSkillsFrom(j.c.player).getSkill(ModSkills.DISASTER_OF_QUESTIONS.get()).orElseThrow(), j.c.player, 7);
        // With seven seals broken, the same press now fires and kills the zombie spawned earlier.
        j.press(DOQ, 3);
        assertTrue(zombie.isDeadOrDying());
    }

    @Test
    void beastTamerTamesFusesStoresAndSensesAndAFailedTamingStaysHostile() {
        Jobs j = start("beast_tamer");
        LivingEntity cow = j.spawn("cow");
        // Mode 0 tames the cow, then mode 1 fuses the player's soul with it.
        has(j.press("beast_tamer", 0, 1), "The beast accepted your command.", "Your soul fused with Player's Cow.");
        // Storing and releasing use the same mode: the first press stores the beast (1 of 6 slots)
        // and the second releases the newest one.
        has(j.press("beast_tamer", 2, 2), "Beast stored. 1/6", "Released the newest stored beast.");
        has(j.press("beast_tamer", 3), "Beast King's Sensitivity: ON");
        // EP is lowered and the seed fixed before taming the zombie, so the taming attempt fails
        // repeatably.
        j.run("ep 10");
        j.c.player.getRandom().setSeed(0);
        Mob zombie = (Mob) j.spawn("zombie");
        // The cow is removed before the zombie taming press.
        cow.discard();
        has(j.press("beast_tamer", 0), "Taming failed.");
        // After 40 ticks the zombie that resisted taming targets the player.
        j.run("tick 40");
        assertEquals(j.c.player, zombie.getTarget());
        // A mob can be tried only once; a second press on the same zombie is refused.
        has(j.press("beast_tamer", 0), "already attempted");
    }

    @Test
    void armedZoneGuardsItsOwnerAndHurtsOthers() {
        Jobs j = start("stigma_armed_zone");
        LivingEntity zombie = j.spawn("zombie");
        // Designating twice confirms the 120 second zone once and then reports no activation.
        has(j.press("stigma_armed_zone", 0, 0), "Armed Zone designated for 120 seconds.", "did not activate");
        // After 20 ticks the owner holds Resistance 2 and Regeneration 1 while the zombie inside
        // the zone has died.
        has(j.run("tick 20", "status"), "effect minecraft:resistance 2", "effect minecraft:regeneration 1");
        assertTrue(zombie.isDeadOrDying());
    }

    @Test
    void combatRecordTrainsOnlyAgainstRecordedKillers() {
        Jobs j = start("stigma_combat_record");
        // With nothing in view the skill asks for a recorded target.
        has(j.press("stigma_combat_record", 0), "Look at a recorded target");
        LivingEntity zombie = j.spawn("zombie");
        // Looking at a zombie is not enough; it must first be recorded.
        has(j.press("stigma_combat_record", 0), "is not in the Combat Record.");
        // Being struck for 100 damage by the zombie kills the player, which records the zombie;
        // looking at it again afterwards finds it in the record.
        has(j.run("struck #" + zombie.getId() + " 100", "look #" + zombie.getId()), "Zombie was added to the Combat Record.\n[console] Player respawned");
        // Training works once per press pair: the first press earns 1 of 400 LP and the second
        // does not activate.
        has(j.press("stigma_combat_record", 0, 0), "LP: 1/400.", "did not activate");
    }
}
