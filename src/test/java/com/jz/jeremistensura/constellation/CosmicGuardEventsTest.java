/*
 * Checks the weak-player guard: an awakened player hitting an unawakened one does damage while the
 * game rule is off, is stopped with an action-bar message when it is on, and may hit again once
 * the target has awakened too.
 */
package com.jz.jeremistensura.constellation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CosmicGuardEventsTest {
    @Test
    void anAwakenedPlayerMayNotHitAnUnawakenedOneWhileTheGuardIsOn() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        ServerPlayer weak = console.join("Weak", 0);
        CompoundTag persisted = new CompoundTag();
        // Writing the Constellation alignment marks the console player as awakened.
        persisted.putString("JeremisCosmicAlignment", "CONSTELLATION");
        console.player.getPersistentData().put("PlayerPersisted", persisted);
        float health = weak.getHealth();

        console.run("hit #" + weak.getId());
        assertTrue(weak.getHealth() < health, "the guard is off by default");

        console.run("/gamerule weakPlayerConstellationGuard true");
        health = weak.getHealth();
        String out = console.run("hit #" + weak.getId());
        // With the guard on, the hit leaves health unchanged.
        assertEquals(health, weak.getHealth());
        assertTrue(out.contains("[action bar] The Star Stream forbids you to attack Weak, who has not awakened."), out);

        // A copy gives Weak its own tag rather than the one already stored on the console player.
        weak.getPersistentData().put("PlayerPersisted", persisted.copy());
        console.run("hit #" + weak.getId());
        assertTrue(weak.getHealth() < health, "awakened players may fight each other");
    }
}
