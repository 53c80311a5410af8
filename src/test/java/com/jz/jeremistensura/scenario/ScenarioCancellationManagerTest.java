/*
 * Tests the cancel cool-down: a scenario may be cancelled only once two minutes have passed since
 * the player last took a damaging attack. Scenarios are switched off first, so only the recorded
 * attacks decide the outcome.
 */
package com.jz.jeremistensura.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class ScenarioCancellationManagerTest {
    @Test
    void cancellingWaitsTwoMinutesAfterTheLastAttack() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("/gamerule scenariosEnabled false");
        Zombie zombie = EntityType.ZOMBIE.create(console.server.overworld());
        assertTrue(ScenarioCancellationManager.canCancel(console.player));
        // An attack that deals 0 damage does not start the wait.
        ScenarioCancellationManager.recordAttack(console.player, zombie, 0.0F);
        assertTrue(ScenarioCancellationManager.canCancel(console.player));
        ScenarioCancellationManager.recordAttack(console.player, zombie, 2.0F);
        // requireCancelReady refuses and also sends the player the message about the remaining 120
        // seconds.
        assertFalse(ScenarioCancellationManager.requireCancelReady(console.player));
        assertEquals("You cannot cancel a scenario while under threat. Wait 120 more seconds without being attacked.\n", console.drain());
        // 2399 ticks leave one second of the 2400-tick wait, and the next tick lifts the block.
        console.tick(20 * 120 - 1);
        assertEquals(1, ScenarioCancellationManager.secondsUntilAllowed(console.player));
        console.tick(1);
        assertTrue(ScenarioCancellationManager.requireCancelReady(console.player));
    }
}
