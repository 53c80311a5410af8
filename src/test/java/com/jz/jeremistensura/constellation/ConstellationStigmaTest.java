package com.jz.jeremistensura.constellation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConstellationStigmaTest {
    private Console console;

    @BeforeEach
    void start() {
        console = Console.start(Path.of("target/test-run"), 4);
        console.run("ep 3000000");
        console.run("look " + console.run("spawn minecraft:zombie").replaceAll("(?s).*(#\\d+).*", "$1"));
    }

    @Test
    void aStigmaAnswersOnlyItsSponsorsIncarnation() {
        console.run("learn jeremis_tensura:stigma_flames_of_judgment");
        assertEquals("This Stigma only answers the Incarnation of Demon-like Judge of Fire.\n",
            console.run("skill jeremis_tensura:stigma_flames_of_judgment press 0"));
        console.tick(100);
        console.run("/jeremistensura admin SetConstellation Player demon_like_judge_of_fire");
        assertEquals("The guilty target was sentenced to flame.\n", console.run("skill jeremis_tensura:stigma_flames_of_judgment press 0"));
    }

    @Test
    void aGrantedStigmaAnswersItsHolderWithoutTheSponsor() {
        CosmicStigmaAuthority.grantRandom(console.player);
        assertTrue(console.drain().contains("The Star Stream grants you the authority of a Stigma: skill.jeremis_tensura.stigma_"));
        ManasSkillInstance stigma = SkillAPI.getSkillsFrom(console.player).getLearnedSkills().stream()
            .filter(s -> s.getSkillId().getPath().startsWith("stigma_")).findFirst().orElseThrow();
        assertTrue(CosmicStigmaAuthority.authorized(console.player, stigma.getSkillId()));
        assertFalse(console.run("skill " + stigma.getSkillId() + " press 0").contains("only answers"));
        console.join("Alex", 0);
        console.run("as Alex");
        console.run("ep 3000000");
        console.run("learn " + stigma.getSkillId());
        assertTrue(console.run("skill " + stigma.getSkillId() + " press 0").contains("(Alex) This Stigma only answers"));
    }
}
