/*
 * Tests return_by_death through the console. The first test covers pulling and slowing a mob, a
 * fist strike, a held heart-stop, a held rewind to the checkpoint, and the return that replaces a
 * lethal hit. The second test covers the refusals: too few magicules, the cooldown, a channel
 * broken by a strike, and an early release.
 */
package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class ReturnByDeathTest {
    /**
     * Command prefix for the skill. The tests append press, hold or release with a mode and, for
     * hold, a tick count.
     */
    private static final String R = "skill jeremis_tensura:return_by_death ";

    @Test
    void handsForcedReturnHeartStopperAndDeathReturnToTheCheckpoint() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:return_by_death");
        LivingEntity zombie = Jobs.spawn(console, "zombie");
        // Mode 1 pulls the zombie to z 2.5 and slows it.
        assertTrue(console.run(R + "press 1").contains("drags Zombie to you"));
        assertEquals(2.5, zombie.getZ(), 0.01);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(console.run(R + "press 2").contains("fist strikes Zombie"));
        // The mode 2 strike leaves the zombie with 10 health.
        assertEquals(10, zombie.getHealth(), 0.01);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        zombie.setHealth(100);
        // Holding mode 3 for 401 ticks stops the heart of a zombie raised to 100 health and kills
        // it.
        assertTrue(console.run(R + "hold 3 401").contains("Zombie's heart stops."));
        assertFalse(zombie.isAlive());

        // From 30, 64, 30, holding mode 0 for 100 ticks returns the player to x 0.5, the
        // checkpoint.
        console.player.teleportTo(30, 64, 30);
        String out = console.run(R + "hold 0 100");
        assertTrue(out.contains("begins to rewind") && out.contains("back to your checkpoint"));
        assertEquals(0.5, console.player.getX(), 0.01);

        console.player.teleportTo(30, 64, 30);
        // 1000 magic damage would kill the player. Instead the player wakes at the checkpoint,
        // alive at 20 health and back at z 0.5.
        console.player.hurt(console.player.damageSources().magic(), 1000);
        assertTrue(console.drain().contains("woke at your checkpoint"));
        assertTrue(console.player.isAlive());
        assertEquals(20, console.player.getHealth(), 0.01);
        assertEquals(0.5, console.player.getZ(), 0.01);
    }

    @Test
    void refusedWhileCoolingDownShortOfMagiculesOrWhenTheChannelBreaks() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("learn jeremis_tensura:return_by_death");
        LivingEntity zombie = Jobs.spawn(console, "zombie");
        // With no EP given, mode 2 is refused and the zombie keeps all 20 health.
        assertTrue(console.run(R + "press 2").contains("Not enough magicules."));
        assertEquals(20, zombie.getHealth(), 0.01);
        console.run("ep 10000000");
        // Once EP is given, the first strike goes through and an immediate second press is
        // refused.
        console.run(R + "press 2");
        assertTrue(console.run(R + "press 2").contains("the skill did not activate"));
        // The struck command during a 40-tick hold makes the return fail on the next tick.
        console.run(R + "hold 0 40");
        console.run("struck #" + zombie.getId() + " 1");
        assertTrue(console.run("tick 1").contains("the return fails"));
        // Releasing after only 20 ticks ends the rewind without moving the player.
        console.run(R + "hold 0 20");
        assertTrue(console.run(R + "release 0").contains("The rewind fades."));
    }
}
