package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class FirstCommitSkillsTest {
    private Console c;

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(c.run(line));
        return out.toString();
    }

    private String press(String skill, int mode) {
        return c.run("skill jeremis_tensura:" + skill + " press " + mode);
    }

    private void start(String... skills) {
        c = Console.start(Path.of("target/test-skills"), 4);
        c.tick(5);
        for (String skill : skills) run("learn jeremis_tensura:" + skill);
        run("ep 3000000");
    }

    private LivingEntity spawn(String type) {
        LivingEntity mob = (LivingEntity) c.player.level().getEntity(Integer.parseInt(c.run("spawn minecraft:" + type).replaceAll("(?s).*#(\\d+).*", "$1")));
        run("look #" + mob.getId());
        return mob;
    }

    private static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    @Test
    void limiterSealsAStatAndReleasesEverySeal() {
        start("limiter");
        has(run("skill jeremis_tensura:limiter press 0", "click 0", "click 5"), "[0] Maximum HP - 99% sealed; 1% usable.");
        assertEquals(1.0F, c.player.getMaxHealth());
        has(run("click 7", "click 6"), "[0] Maximum HP - 0% sealed");
        assertEquals(20.0F, c.player.getMaxHealth());
    }

    @Test
    void awakeningPressesTheDesignedModesAndSkipsThemOnCooldown() {
        start("awakening", "divine_blessing");
        assertEquals("[Awakening] Choose your skill modes in Design first.\n", press("awakening", 0));
        has(run("skill jeremis_tensura:awakening press 1", "click 0", "click 0", "click 1", "click 3", "type I awaken", "click 5"), "[3] Phrase - I awaken");
        has(press("awakening", 0), "Miracle purged all negativity.\n[subtitle] I awaken\n[title] Player awakens");
        has(run("tick 20", "skill jeremis_tensura:awakening press 0"), "held or cooling down.", "No selected mode could activate.");
    }

    @Test
    void awakenerReinforcesStrikesAndGetsASecondWind() {
        start("awakener");
        assertEquals("[Awakener] Aura Reinforcement enabled.\n", press("awakener", 0));
        has(press("awakener", 1), "Aura Strike primed.");
        LivingEntity zombie = spawn("zombie");
        run("hit #" + zombie.getId());
        assertTrue(zombie.isDeadOrDying());
        has(press("awakener", 2), "Second Wind can only be used below 30% HP.");
        c.player.setHealth(4);
        has(press("awakener", 2), "Your body refuses to give out.");
        has(press("awakener", 2), "the skill did not activate");
        has(press("awakener", 3), "Limit Break requires full Awakener mastery.");
        assertEquals(0.8F, AwakenerSkill.adjustHungerExhaustion(c.player, 1.0F));
    }

    @Test
    void divineBlessingPraysWorksMiraclesManagesAndInspires() {
        start("divine_blessing");
        has(press("divine_blessing", 0), "Received Divine Blessing: ");
        has(press("divine_blessing", 0), "the skill did not activate");
        has(press("divine_blessing", 1), "Miracle purged all negativity.");
        has(press("divine_blessing", 2), "== Blessing Management ==\n   1/3 Blessing slots occupied", "Enabled: ");
        has(run("click 0"), "Disabled: ");
        run("ep 10", "tick 40");
        has(press("divine_blessing", 2), "the skill did not activate", "Not enough magicules.");
        run("ep 3000000");
        has(press("divine_blessing", 3), "== Skill Creation ==");
        has(run("click 0"), "Received Divine Blessing: Divine Inspiration");
    }

    @Test
    void odLagunaArchivesTenBlessingsAndItsProtectionNullifies() {
        start("od_laguna_lord_of_divine_protection");
        String od = "od_laguna_lord_of_divine_protection";
        String archive = press(od, 0);
        assertEquals(10, archive.split("Received Divine Blessing").length - 1);
        assertTrue(!archive.contains("occupied"), archive);
        c.player.getRandom().setSeed(0);
        has(press(od, 3), "Divine Protection elevated Fire Resistance into a Nullification.");
        has(press(od, 2), "== Skill Creation ==", "jeremis_tensura:awakener");
        assertTrue(!run("").contains("stigma_") && !press(od, 2).contains("returner"));
        c.player.hurt(c.player.damageSources().onFire(), 15);
        assertEquals(20.0F, c.player.getHealth());
        has(press(od, 1), "Od Laguna answered with a Miracle.");
    }

    @Test
    void disasterOfQuestionsOpensTheVaultAsksArmsAndFiresOnceTheSealsAreBroken() {
        start("disaster_of_questions");
        String doq = "disaster_of_questions";
        has(press(doq, 0), "linked to the Returner's persistent vault.\n== Persistent Subspace ==");
        LivingEntity zombie = spawn("zombie");
        c.player.getRandom().setSeed(0);
        has(press(doq, 1), "The target refused or could not answer.");
        has(run("tick 1200", "skill jeremis_tensura:" + doq + " press 1"), "That entity has already answered in this return cycle.");
        has(press(doq, 2), "Holy Weapon: 240s");
        assertEquals("", press(doq, 3));
        DisasterOfQuestionsSkill.initializeBrokenSeals(SkillAPI.getSkillsFrom(c.player).getSkill(ResourceLocation.parse("jeremis_tensura:" + doq)).orElseThrow(), c.player, 7);
        press(doq, 3);
        assertTrue(zombie.isDeadOrDying());
    }

    @Test
    void beastTamerTamesFusesStoresAndSensesAndAFailedTamingKeepsTheBeastHostile() {
        start("beast_tamer");
        String bt = "beast_tamer";
        LivingEntity cow = spawn("cow");
        has(press(bt, 0), "The beast accepted your command.");
        has(press(bt, 1), "Your soul fused with Player's Cow.");
        has(press(bt, 2), "Beast stored. 1/6");
        has(press(bt, 2), "Released the newest stored beast.");
        has(press(bt, 3), "Beast King's Sensitivity: ON");
        run("ep 10");
        c.player.getRandom().setSeed(0);
        Mob zombie = (Mob) spawn("zombie");
        cow.discard();
        has(press(bt, 0), "Taming failed. The beast has become permanently hostile to you.");
        run("tick 40");
        assertEquals(c.player, zombie.getTarget());
        has(press(bt, 0), "You already attempted to tame this beast.");
    }

    @Test
    void armedZoneGuardsItsOwnerAndHurtsOthers() {
        start("stigma_armed_zone");
        LivingEntity zombie = spawn("zombie");
        assertEquals("Armed Zone designated for 120 seconds.\n", press("stigma_armed_zone", 0));
        has(press("stigma_armed_zone", 0), "the skill did not activate");
        has(run("tick 20", "status"), "effect minecraft:resistance 2", "effect minecraft:regeneration 1");
        assertTrue(zombie.isDeadOrDying());
    }

    @Test
    void combatRecordTrainsOnlyAgainstRecordedKillers() {
        start("stigma_combat_record");
        assertEquals("Look at a recorded target to begin training.\n", press("stigma_combat_record", 0));
        LivingEntity zombie = spawn("zombie");
        has(press("stigma_combat_record", 0), "is not in the Combat Record.");
        CombatRecordSkill.recordDeath(c.player, zombie);
        has(press("stigma_combat_record", 0), "Zombie was added to the Combat Record.", "Combat simulation studied Zombie. LP: 1/400.");
        has(press("stigma_combat_record", 0), "the skill did not activate");
    }
}
