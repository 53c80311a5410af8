/*
 * Tests the one_for_all skill: the stockpile output menu, passing the skill to a player in view,
 * the holder limit set by the oneForAllCopyLimit gamerule, and the legacy powers an heir can use.
 * Each test runs on its own console. The second test checks that when the heir refuses the pass
 * because of the limit, the giver keeps the skill.
 */
package com.jz.jeremistensura.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.registry.ModSkills;
import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class OneForAllTest {
    /**
     * Command prefix for the skill. The tests append press and a mode number.
     */
    private static final String O = "skill jeremis_tensura:one_for_all ";

    @Test
    void stockpilePassTorchAndLegacyUnderTheCopyLimit() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("learn jeremis_tensura:one_for_all");
        // Mode 0 opens the output menu, and its 100% entry is index 3.
        assertTrue(console.run(O + "press 0").contains("[3] 100% output - Strength 3, Speed 3; your body takes the recoil"));
        assertTrue(console.run("click 3").contains("Your body breaks under the full stockpile."));
        // Full output leaves health at 10, and Strength 3 shows as amplifier 2.
        assertEquals(10, console.player.getHealth(), 0.01);
        assertEquals(2, console.player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // An immediate second press is refused.
        assertTrue(console.run(O + "press 0").contains("the skill did not activate"));
        // Mode 2 with no earlier holders has nothing to inherit. Mode 1 with nobody in view asks
        // for a player within 5 blocks.
        assertTrue(console.run(O + "press 2").contains("You are One For All's first holder"));
        assertTrue(console.run(O + "press 1").contains("Look at the player within 5 blocks you will pass the torch to."));

        // The heir is placed close in front of the player and looked at, so mode 1 can pass the
        // torch.
        ServerPlayer heir = console.join("Heir", 0);
        heir.teleportTo(0.5, 64, 3.5);
        console.run("look #" + heir.getId());
        String out = console.run(O + "press 1");
        assertTrue(out.contains("You pass the torch to Heir.") && out.contains("(Heir) One For All passes to you: generation 2."));
        // Passing removes the skill from the giver.
        assertTrue(SkillAPI.getSkillsFrom(console.player).getSkill(ModSkills.ONE_FOR_ALL.getId()).isEmpty());
        out = console.run("learn jeremis_tensura:one_for_all");
        // With Heir as the one holder and the default limit of 1, relearning is refused.
        assertTrue(out.contains("could not learn") && out.contains("One For All already lives in 1 holder(s); the limit is 1."));
        console.run("/gamerule oneForAllCopyLimit 2");
        // Raising the limit to 2 allows a second holder.
        assertTrue(console.run("learn jeremis_tensura:one_for_all").contains("learned"));

        console.run("as Heir");
        // Heir is generation 2 and draws on 2 holders.
        assertTrue(console.run(O + "press 0").contains("Generation 2: the power of 2 holder(s)."));
        // Heir's legacy menu lists Float, left by Player as holder 1.
        assertTrue(console.run(O + "press 2").contains("[0] Float - Left by Player, holder 1."));
        assertTrue(console.run("click 0").contains("Float!"));
        assertTrue(heir.hasEffect(MobEffects.JUMP));
        // Using Float gives jump boost, and a second press of mode 2 is refused.
        assertTrue(console.run(O + "press 2").contains("the skill did not activate"));
    }

    @Test
    void aRefusedPassLeavesTheGiverHoldingIt() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        // Bob and Player both learn the skill under a limit of 2, and then the limit is lowered to
        // 1. Bob stands far away, at 50, 64, 50.
        console.run("/gamerule oneForAllCopyLimit 2");
        console.join("Bob", 0).teleportTo(50, 64, 50);
        console.run("as Bob");
        console.run("learn jeremis_tensura:one_for_all");
        console.run("as Player");
        console.run("learn jeremis_tensura:one_for_all");
        console.run("/gamerule oneForAllCopyLimit 1");
        ServerPlayer heir = console.join("Heir", 0);
        heir.teleportTo(0.5, 64, 3.5);
        console.run("look #" + heir.getId());
        // The refusal appears in Heir's output, and Player still holds the skill.
        assertTrue(console.run(O + "press 1").contains("(Heir) One For All already lives in 1 holder(s); the limit is 1."));
        assertTrue(SkillAPI.getSkillsFrom(console.player).getSkill(ModSkills.ONE_FOR_ALL.getId()).isPresent());
    }
}
