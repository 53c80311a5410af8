package com.jz.jeremistensura.returner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.gui.ScenarioTensuraMenus;
import console.Console;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReturnerJobsTest {
    private static final String R = "skill jeremis_tensura:returner ";

    @BeforeAll
    static void everyQuestionIsAnswered() throws Exception {
        Path config = Path.of("target/test-returner/config/jeremistensura");
        Files.createDirectories(config);
        Files.writeString(config.resolve("features.toml"), "[skills]\nquestionAnswerChance = 1.0\n");
    }

    private static Console learned() {
        Console c = Console.start(Path.of("target/test-returner"), 4);
        c.tick(5);
        assertTrue(c.run("learn jeremis_tensura:returner").contains("Savior of the Otherworld: defeat 3 Arch Demon generals. Your power is bound by 7 seals."));
        return c;
    }

    @Test
    void vaultSubspaceHolyWeaponAndReturn() {
        Console c = learned();
        assertEquals("Hold the item you want to put into the vault.\n", c.run(R + "press 0"));
        c.run("/give Player minecraft:diamond 5");
        assertEquals("Stored 5x Diamond in the vault (1/27).\n", c.run(R + "press 0"));
        assertTrue(c.run(R + "press 1").contains("== Persistent Subspace ==\n   1/27 items\n  [0] 5x Diamond - Take it out"));
        assertTrue(c.run("click 0").contains("[0] The subspace is empty"));
        assertEquals(5, c.player.getMainHandItem().getCount());
        assertEquals("Diamond now rests in your soul as your Holy Weapon.\n", c.run(R + "press 2"));
        assertEquals("Holy Weapon summoned: Diamond (Strength 1, 0/7 seals broken).\n", c.run(R + "press 4"));
        assertEquals("[console] the skill did not activate\n", c.run(R + "press 4"));
        c.player.setPos(100, 64, 100);
        assertTrue(c.run(R + "hold 5 40").contains("Returning... 2/5 s"));
        assertEquals("The return was interrupted.\n", c.run(R + "release 5"));
        assertTrue(c.run(R + "hold 5 120").endsWith("Returning... 5/5 s\nYou returned to where you first arrived.\n"));
        assertEquals(0.5, c.player.getX());
        assertEquals("[console] the skill did not activate\n", c.run(R + "hold 5 1"));
    }

    @Test
    void questionsAndGeneralsBreakSealsUntilTheCampaignIsCleared() {
        Console c = learned();
        ScenarioTensuraMenus.openInbox(c.player);
        assertTrue(c.run("").contains("[0] Main Scenario — Savior of the Otherworld - 0/3 Arch Demon generals defeated"));
        assertTrue(c.run("click 0").contains("[Returner] Seals broken: 0/7 | Vault: 0/27"));
        c.run("ep 100");
        for (int general = 1; general <= 3; general++) {
            String id = c.run("spawn minecraft:zombie").replaceAll("(?s).*#(\\d+).*", "$1");
            c.run("look #" + id);
            if (general == 1) {
                assertEquals("Zombie answered. A seal broke (1/7).\n", c.run(R + "press 3"));
                c.tick(1200);
                assertEquals("That being has already answered you.\n", c.run(R + "press 3"));
            }
            ReturnerManager.onKill(c.player, (LivingEntity) c.player.level().getEntity(Integer.parseInt(id)));
        }
        assertTrue(c.run("").contains("An Arch Demon general fell (3/3). A seal broke (4/7).\n[Main Scenario] Savior of the Otherworld: cleared."));
        ReturnerManager.commandStatus(c.player);
        assertTrue(c.run("").contains("Seals broken: 4/7 | Vault: 0/27 | Holy Weapon: none bound or summoned\nMain Scenario — Savior of the Otherworld: cleared"));
    }
}
