/*
 * Checks the Returner skill through the Jobs console helper: storing items in a vault, the
 * subspace listing, binding a held item as a holy weapon, the timed return, and a campaign whose
 * answered questions and fallen generals break seals. A shared helper learns the skill and checks
 * the learn message first; the R prefix addresses each skill action by index.
 */
package com.jz.jeremistensura.returner;

import static com.jz.jeremistensura.skill.Jobs.has;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import com.jz.jeremistensura.skill.Jobs;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class ReturnerJobsTest {
    private static final String R = "skill jeremis_tensura:returner ";

    private static Jobs learned() {
        Jobs j = new Jobs("test-returner");
        // Learning reports the campaign goal of 3 Arch Demon generals and 7 seals, which the
        // campaign test counts against.
        has(j.run("learn jeremis_tensura:returner"), "defeat 3 Arch Demon generals. Your power is bound by 7 seals.");
        return j;
    }

    @Test
    void vaultSubspaceHolyWeaponAndReturn() {
        Jobs j = learned();
        // Pressing vault with an empty hand asks for an item; after 5 diamonds are given, the same
        // press stores them as 1 of 27 slots.
        has(j.run(R + "press 0", "/give Player minecraft:diamond 5", R + "press 0"), "Hold the item", "Stored 5x Diamond in the vault (1/27).");
        has(j.run(R + "press 1"), "1/27 items\n  [0] 5x Diamond - Take it out");
        // Taking the only item out empties the subspace and returns all 5 diamonds to the hand.
        has(j.run("click 0"), "[0] The subspace is empty");
        assertEquals(5, j.c.player.getMainHandItem().getCount());
        // The holy weapon is summoned with 0 of 7 seals broken; a second summon right after does
        // not activate.
        has(j.run(R + "press 2", R + "press 4", R + "press 4"), "Diamond now rests in your soul", "summoned: Diamond (Strength 1, 0/7 seals broken)", "did not activate");
        // The player is moved away first so the return has a distance to cover and its landing
        // point can be checked.
        j.c.player.setPos(100, 64, 100);
        // 40 ticks is 2 seconds at 20 ticks per second, so releasing then interrupts the return at
        // 2/5 s.
        has(j.run(R + "hold 5 40", R + "release 5"), "Returning... 2/5 s", "The return was interrupted.");
        // 120 ticks covers the full 5 seconds, and the player is sent back to the arrival point, x
        // 0.5.
        has(j.run(R + "hold 5 120"), "5/5 s\nYou returned to where you first arrived.");
        assertEquals(0.5, j.c.player.getX());
        has(j.run(R + "hold 5 1"), "did not activate");
    }

    @Test
    void questionsAndGeneralsBreakSealsUntilTheCampaignIsCleared() {
        Jobs j = learned();
        ScenarioTensuraMenus.openInbox(j.c.player);
        has(j.run("", "click 0"), "Otherworld - 0/3 Arch Demon generals defeated", "Seals broken: 0/7");
        j.run("ep 100");
        String fell = "";
        for (int general = 1; general <= 3; general++) {
            LivingEntity zombie = j.spawn("zombie");
            // For the first general only, question press 3 breaks seal 1/7; asking the same zombie
            // again after 1200 ticks is refused.
            if (general == 1) has(j.run(R + "press 3", "tick 1200", R + "press 3"), "Zombie answered. A seal broke (1/7).", "already answered you.");
            // Each zombie is left at 1 health so a single hit kills it as a general.
            zombie.setHealth(1);
            fell = j.run("hit #" + zombie.getId());
        }
        ReturnerManager.commandStatus(j.c.player);
        // One answered question plus three fallen generals makes 4 of 7 seals, and the third
        // general clears the main scenario.
        has(fell + j.run(""), "general fell (3/3). A seal broke (4/7).\n[Main Scenario] Savior of the Otherworld: cleared.", "Seals broken: 4/7 | Vault: 0/27");
    }
}
