package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.network.HubNetwork;
import console.Console;
import java.nio.file.Path;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class JudgementTest {
    private static final String J = "skill jeremis_tensura:judgement ";
    private static final String LJ = "skill jeremis_tensura:last_judgement ";

    private static LivingEntity zombie(Console console) {
        LivingEntity zombie = Jobs.spawn(console, "zombie");
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        zombie.setHealth(1000);
        return zombie;
    }

    private static HubNetwork.JudgementQteStart qte(Console console) {
        return (HubNetwork.JudgementQteStart) console.player.payloads.stream().filter(p -> p instanceof HubNetwork.JudgementQteStart).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void judgementModesStrikeAndTheCorridorAnswersItsKey() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:judgement");
        LivingEntity zombie = zombie(console);
        console.tick(3);
        console.run(J + "press 0");
        assertEquals(994, zombie.getHealth(), 0.01);
        assertTrue(console.run(J + "press 1").contains("1 soul turns blue."));
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(console.run(J + "press 2").contains("Gaster Blaster hits 1."));
        assertTrue(console.run(J + "press 4").contains("Gravity flips under 1."));
        assertTrue(zombie.hasEffect(MobEffects.LEVITATION));
        assertTrue(console.run(J + "press 5").contains("Press the key shown!"));
        float before = zombie.getHealth();
        HubNetwork.answerJudgementQte(qte(console).serial(), qte(console).expectedKey());
        assertTrue(console.drain().contains("Judgement delivered"));
        assertEquals(before - 220, zombie.getHealth(), 0.01);
        console.run(J + "toggle");
        before = zombie.getHealth();
        console.run("hit #" + zombie.getId());
        assertEquals(before - 1.2F, zombie.getHealth(), 0.01);
        assertTrue(zombie.hasEffect(MobEffects.WITHER));
        assertTrue(console.run(J + "press 3").contains("Dodged."));
        float health = console.player.getHealth();
        assertTrue(console.run("struck #" + zombie.getId()).contains("MISS"));
        assertEquals(health, console.player.getHealth());
    }

    @Test
    void lastJudgementWallEruptionShortcutAndTheStrongerForms() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("ep 10000000");
        console.run("learn jeremis_tensura:last_judgement");
        LivingEntity zombie = zombie(console);
        console.tick(3);
        assertTrue(console.run(LJ + "hold 0 15").contains("A wall of bones rises"));
        float health = console.player.getHealth();
        assertTrue(console.run("struck #" + zombie.getId()).contains("bone wall takes the blow"));
        assertEquals(health, console.player.getHealth());
        assertTrue(console.run(LJ + "release 0").contains("The bone wall crumbles."));
        console.run("look #" + zombie.getId());
        assertTrue(console.run(LJ + "press 1").contains("1 soul turns blue."));
        assertTrue(console.run(LJ + "press 2").contains("Gaster Blaster hits 1."));
        assertTrue(console.run(LJ + "press 4").contains("Gravity flips under 1."));
        assertTrue(console.run(LJ + "press 5").contains("No mercy: 1 struck."));
        assertEquals(1000 - 8 - 20 - 10 - 280, zombie.getHealth(), 0.01);
        console.run(LJ + "press 6");
        HubNetwork.answerJudgementQte(qte(console).serial(), (qte(console).expectedKey() + 1) % 4);
        assertTrue(console.drain().contains("Wrong move."));
        double x = console.player.getX();
        console.run(LJ + "hold 3 20");
        assertTrue(console.run(LJ + "release 3").contains("Shortcut."));
        assertTrue(Math.abs(console.player.getX() - x) + Math.abs(console.player.getZ()) >= 8);
        console.tick(400);
        console.player.teleportTo(zombie.getX(), zombie.getY(), zombie.getZ() - 3);
        assertTrue(console.run(LJ + "press 0").contains("Bones erupt under 1."));
    }

    @Test
    void refusedWhileCoolingDownWithTooFewMagiculesOrTooSlow() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("learn jeremis_tensura:judgement");
        LivingEntity zombie = zombie(console);
        console.tick(3);
        assertTrue(console.run(J + "press 1").contains("Not enough magicules."));
        console.run("ep 10000000");
        console.run(J + "press 2");
        assertTrue(console.run(J + "press 2").contains("the skill did not activate"));
        console.run(J + "press 5");
        console.tick(41);
        HubNetwork.answerJudgementQte(qte(console).serial(), qte(console).expectedKey());
        assertTrue(console.drain().contains("Too slow."));
        zombie.discard();
        assertTrue(console.run(J + "press 0").contains("No target within 24 blocks"));
    }
}
