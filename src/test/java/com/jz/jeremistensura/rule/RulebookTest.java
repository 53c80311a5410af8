/*
 * Drives the rulebook skill through console commands and menu clicks. A rule is written on a
 * spawned zombie and stops that zombie's attack, then a held trial binds it, judges it and
 * punishes it, and the immediate punishment button hits it again. A second test walks the refusals
 * in order: no magicules, no target, no one bound, and activation too soon after the last one.
 */
package com.jz.jeremistensura.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.skill.Jobs;
import console.Console;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class RulebookTest {
    /**
     * Prefix for the rulebook skill command; each use appends an action and its arguments, for
     * example "press 0" or "hold 3 40".
     */
    private static final String R = "skill jeremis_tensura:rulebook ";

    @Test
    void writesARuleThatStopsTheActThenPunishesAndTries() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        // A large EP pool covers the magicule cost; without it the second test shows the skill
        // refusing with "Not enough magicules."
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:rulebook");
        LivingEntity zombie = Jobs.spawn(console, "zombie");
        assertTrue(console.run(R + "press 0").contains("[0] Forbidden: attack"));
        // In the writing menu, click and rclick step an entry forward and back: slot 0 moves
        // through the forbidden acts and slot 1 through the punishments. Slot 2 writes the rule.
        assertTrue(console.run("click 0").contains("[0] Forbidden: use skills"));
        assertTrue(console.run("rclick 0").contains("[0] Forbidden: attack"));
        assertTrue(console.run("rclick 1").contains("[1] Punishment: Binding"));
        assertTrue(console.run("click 1").contains("[1] Punishment: Pain"));
        assertTrue(console.run("click 2").contains("Rule written: Zombie may not attack, on pain of Pain."));

        // Because the rule forbids the zombie's attack, being struck leaves the player's health
        // exactly as it was and only reports the breach.
        float health = console.player.getHealth();
        assertTrue(console.run("struck #" + zombie.getId()).contains("Zombie broke your rule"));
        assertEquals(health, console.player.getHealth());

        // Holding slot 3 for 40 ticks gathers the bound defendants and slows them; releasing it
        // judges them.
        assertTrue(console.run(R + "hold 3 40").contains("1 defendant(s) stand before you."));
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(console.run(R + "release 3").contains("1 guilty, 0 acquitted"));
        // The zombie is left at 15 health after the Pain punishment. The guilty verdict also
        // resets its violation count to 0.
        assertEquals(15, zombie.getHealth(), 0.01);
        assertEquals(0, RuleManager.rules(zombie).get(0).violations());

        assertTrue(console.run(R + "press 1").contains("[1] Thou shalt not use skills"));
        console.run("click 1");
        // A second written rule is appended after the first, so the order of the acts is the order
        // of writing.
        assertEquals(List.of(Rule.Act.ATTACK, Rule.Act.SKILLS), RuleManager.rules(zombie).stream().map(Rule::act).toList());
        assertTrue(console.run(R + "press 2").contains("Punishment falls on 1"));
        // The immediate punishment takes another 5, from 15 to 10, and raises the slowdown to
        // amplifier 6.
        assertEquals(15 - 5, zombie.getHealth(), 0.01);
        assertEquals(6, zombie.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }

    @Test
    void refusedWithoutTargetOrBoundOnesWhileCoolingDownOrShortOfMagicules() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("learn jeremis_tensura:rulebook");
        assertTrue(console.run(R + "press 0").contains("Not enough magicules."));
        console.run("ep 10000000");
        assertTrue(console.run(R + "press 0").contains("Look at a living target"));
        assertTrue(console.run(R + "press 2").contains("No one within 20 blocks is bound"));
        // With no one bound, the trial still resolves as 0 guilty and 0 acquitted. Pressing again
        // at once is refused, which shows that an empty trial still starts the cooldown.
        assertTrue(console.run(R + "press 3").contains("0 guilty, 0 acquitted"));
        assertTrue(console.run(R + "press 3").contains("the skill did not activate"));
        Jobs.spawn(console, "zombie");
        console.run(R + "press 1");
        console.run("click 0");
        // After a rule was written, an immediate second use of slot 1 is refused in the same way.
        assertTrue(console.run(R + "press 1").contains("the skill did not activate"));
    }
}
