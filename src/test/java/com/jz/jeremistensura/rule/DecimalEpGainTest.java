/*
 * Checks the layer that corrects Tensura's integer EP gamerules with stored decimal values. Kills
 * are checked through the player's max EP, death penalties by killing the player, and
 * gainCorrection is checked directly against the rules that apply to a victim. A zombie's kill
 * gives 20 EP at default rules, and each rule's decimal is set against the integer Tensura rounds
 * it to.
 */
package com.jz.jeremistensura.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.registry.ModEntities;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;
import console.Console;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.nio.file.Path;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** A zombie holds 200 EP; Tensura's integer rules give a kill 200 × epGainMultiplier × epGain 10% × class rule %. */
class DecimalEpGainTest {
    /**
     * The persistent-data flag that marks a mob as spawner-made; spawnerEP applies only to mobs
     * that carry it.
     */
    private static final String SPAWNER_TAG = "JeremisDecimalEpSpawnerSpawn";
    private final Console console = Console.start(Path.of("target/test-run"), 4);

    private String spawnZombie() {
        return spawn("spawn minecraft:zombie");
    }

    private String spawn(String line) {
        // The greedy match keeps only the digits after the last # in the reply, which is the new
        // entity's id.
        return console.run(line).replaceAll("(?s).*#(\\d+).*", "$1");
    }

    private void kill(String id) {
        // A sword is given on every call so each kill takes few hits; hitting stops once the
        // entity leaves the level.
        console.run("/give Player minecraft:diamond_sword");
        while (console.player.level().getEntity(Integer.parseInt(id)) != null) console.run("hit #" + id);
    }

    private double maxEp() {
        return EnergyHelper.getMaxEP(console.player);
    }

    @Test
    void aKillsGainAndTheDeathPenaltyAreCorrectedByTheDecimal() {
        console.run("ep 1000");
        console.run("/gamerule epGainMultiplier 1.5");
        kill(spawnZombie());
        // The integer rule 2 gave 200 × 2 × 10% = 40; the decimal 1.5 keeps 30, so 1000 becomes
        // 1030.
        assertEquals(1030.0, maxEp(), 1e-6); // the integer rule 2 gave 40; 1.5 of 2 keeps 30
        console.run("/gamerule epDeathPenalty 2.5");
        // Striking the player for 100 kills them, and the decimal 2.5% penalty leaves 1030 ×
        // 0.975.
        assertTrue(console.run("struck #" + spawnZombie() + " 100").contains("Player respawned"));
        assertEquals(1030.0 * 0.975, maxEp(), 1e-6);
    }

    @Test
    void theSpawnerTagMarksASpawnerMobAndSpawnerEpScalesItsKill() {
        console.run("ep 1000");
        console.run("/gamerule spawnerEP 50.5");
        String zombie = spawn("spawn minecraft:zombie spawner");
        // Spawning with the spawner word sets the flag, and a plain spawn does not.
        assertTrue(console.player.level().getEntity(Integer.parseInt(zombie)).getPersistentData().getBoolean(SPAWNER_TAG));
        assertFalse(console.player.level().getEntity(Integer.parseInt(spawnZombie())).getPersistentData().getBoolean(SPAWNER_TAG));
        kill(zombie);
        assertEquals(1010.1, maxEp(), 1e-6); // 20 × 50.5%, where the integer rule 51 gave 10.2
    }

    @Test
    void anAwakenedKillerGetsTheCosmicFactorExactlyOnce() {
        console.run("ep 1000");
        CosmicAwakeningManager.forceAwaken(console.player, CosmicAwakeningManager.Alignment.CONSTELLATION);
        kill(spawnZombie());
        assertEquals(1080.0, maxEp(), 1e-6); // 20 × the integer cosmic rule 4, no decimal stored
        console.run("/gamerule epGainMultiplier 1.5");
        kill(spawnZombie());
        // 1.5 over its integer 2 corrects the 40 to 30, and the cosmic factor 4 makes 120: 1080
        // becomes 1200.
        assertEquals(1200.0, maxEp(), 1e-6); // 40 × 0.75 × 4
        console.run("/gamerule cosmicAwakeningEpMultiplier 2.5");
        kill(spawnZombie());
        // With a decimal cosmic rule of 2.5 stored, it replaces the integer 4: 40 × 0.75 × 2.5 =
        // 75, bringing 1200 to 1275.
        assertEquals(1275.0, maxEp(), 1e-6); // 40 × 0.75 × 2.5
    }

    @Test
    void gainCorrectionMultipliesTheStoredDecimalsOfTheRulesThatApply() {
        LivingEntity zombie = EntityType.ZOMBIE.create(console.player.level());
        LivingEntity modded = ModEntities.NPC_INCARNATION.get().create(console.player.level());
        LivingEntity other = console.join("Other", 0);
        // With no decimal rules set, the correction is 1 and no override applies.
        assertEquals(1.0, DecimalEpRuleManager.gainCorrection(zombie, console.player), 1e-9);
        assertFalse(DecimalEpRuleManager.hasGainOverride(console.player, zombie));
        for (String rule : new String[] {"epGainMultiplier 1.5", "epGain 12.5", "vanillaEP 50.5", "playerEP 25.5", "moddedEP 80.4", "spawnerEP 33.3"}) {
            console.run("/gamerule " + rule);
        }
        // Each factor is the decimal over the integer Tensura holds: 1.5 over 2 gives 0.75, and
        // 12.5 over 13.
        double common = 0.75 * 12.5 / 13;
        // Each victim brings in its own class rule: 50.5 over 51 for a vanilla mob, 25.5 over 26
        // for a player, and 80.4 over 80 for a modded entity.
        assertEquals(common * 50.5 / 51, DecimalEpRuleManager.gainCorrection(zombie, console.player), 1e-9);
        assertEquals(common * 25.5 / 26, DecimalEpRuleManager.gainCorrection(other, console.player), 1e-9);
        assertEquals(common * 80.4 / 80, DecimalEpRuleManager.gainCorrection(modded, console.player), 1e-9);
        zombie.getPersistentData().putBoolean(SPAWNER_TAG, true);
        // The spawner flag adds 33.3 over 33 on top of the vanilla factor.
        assertEquals(common * 50.5 / 51 * 33.3 / 33, DecimalEpRuleManager.gainCorrection(zombie, console.player), 1e-9);
        CosmicAwakeningManager.forceAwaken(console.player, CosmicAwakeningManager.Alignment.CONSTELLATION);
        // An awakened killer multiplies in the cosmic factor 4.
        assertEquals(common * 50.5 / 51 * 33.3 / 33 * 4, DecimalEpRuleManager.gainCorrection(zombie, console.player), 1e-9);
        console.run("/gamerule epGain 0");
        // epGain 0 drives the whole correction to 0.
        assertEquals(0.0, DecimalEpRuleManager.gainCorrection(zombie, console.player), 1e-9);
    }

    @Test
    void theDeathPenaltyIsLeftToTensuraWithoutADecimal() {
        console.run("ep 1000");
        String zombie = spawnZombie();
        console.run("struck #" + zombie + " 100");
        // The default integer penalty of 10% takes 1000 to 900.
        assertEquals(900.0, maxEp(), 1e-6); // integer epDeathPenalty 10
        console.run("/gamerule epDeathPenalty 20");
        console.run("struck #" + zombie + " 100");
        // An integer set stores 20 of 20, so Tensura's 20% takes 900 to 720 with nothing to
        // correct.
        assertEquals(720.0, maxEp(), 1e-6); // an integer set stores 20 of 20: nothing to correct
        // No pre-death value is kept in the player's persisted data when no decimal applies.
        assertFalse(console.player.getPersistentData().getCompound("PlayerPersisted").contains("JeremisDecimalEpPreDeath"));
    }

    @Test
    void aKillWhoseDeathReturnByDeathCancelsIsStillCorrected() {
        console.run("ep 1000");
        console.run("/gamerule epGainMultiplier 1.5");
        int other = console.join("Other", 4).getId();
        console.run("as Other");
        console.run("learn jeremis_tensura:return_by_death");
        console.run("as Player");
        console.run("/give Player minecraft:diamond_sword");
        String hit = "";
        // The player hits Other until the Return by Death message appears, and at most 10 times.
        for (int i = 0; i < 10 && !hit.contains("Return by Death"); i++) hit = console.run("hit #" + other);
        // The integer rule gave 200 before the death was cancelled; 1.5 over 2 keeps 150, so 1000
        // becomes 1150.
        assertEquals(1150.0, maxEp(), 1e-6); // the integer rule 2 gave 200 before the death was cancelled; 1.5 of 2 keeps 150
    }
}
