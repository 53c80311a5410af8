package com.jz.jeremistensura.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NpcSponsorCommandTest {
    private Console console;

    @BeforeEach
    void start() {
        console = Console.start(Path.of("target/test-run"), 4);
    }

    private String run(String line) {
        return console.run("/jeremistensura " + line);
    }

    private static String grade(NpcConstellation npc) {
        return npc.grade() == NpcConstellation.Grade.MYTH ? "Myth" : "Narrative";
    }

    @Test
    void offersAreViewedDeclinedAndAccepted() {
        String offers = run("sponsor offers");
        List<String> ids = Pattern.compile("\\[([a-z_]+)]").matcher(offers).results().map(m -> m.group(1)).toList();
        assertEquals(3, ids.size(), offers);
        String stranger = Arrays.stream(NpcConstellation.values()).map(NpcConstellation::id).filter(id -> !ids.contains(id)).findFirst().orElseThrow();
        assertEquals("No pending offer from '" + stranger + "'.\n", run("sponsor accept " + stranger));
        assertEquals("No pending offer from 'nobody'.\n", run("sponsor view nobody"));
        NpcConstellation first = NpcConstellation.byIdOrName(ids.get(0)).orElseThrow();
        assertTrue(run("sponsor view " + first.id()).startsWith(first.displayName() + ", a " + grade(first) + "-grade Constellation, offers to sponsor you.\nStigmas: "));
        assertEquals("You declined " + first.displayName() + "'s offer.\n", run("sponsor decline " + first.id()));
        assertEquals("No pending offer from '" + first.id() + "'.\n", run("sponsor accept " + first.id()));
        NpcConstellation second = NpcConstellation.byIdOrName(ids.get(1)).orElseThrow();
        assertEquals(second.displayName() + " is now your Sponsor.\nFavors: /jeremistensura sponsor request favor status\n", run("sponsor accept " + second.id()));
        assertEquals("You already have a Sponsor: " + second.displayName() + ".\n", run("sponsor offers"));
        assertEquals("Sponsor: " + second.displayName() + " (" + grade(second) + " grade).\nSponsor Favor: 0.\nScenario: none.\nCompleted Sponsor scenarios: 0 (Narrative 0, Mythical 0).\n", run("sponsor status"));
    }

    @Test
    void offersNeedBothGamerules() {
        console.run("/gamerule npcConstellationsSponser false");
        assertEquals("NPC Constellation sponsorship is disabled.\n", run("sponsor offers"));
    }

    @Test
    void theSponsorManifestsOnceAndWithdraws() {
        assertEquals("You have no Sponsor.\n", run("sponsor summon"));
        run("admin SetConstellation Player scribe_of_heaven");
        assertEquals("Scribe of Heaven manifests beside you.\n", run("sponsor summon"));
        assertEquals("Your Sponsor is already manifested.\n", run("sponsor manifest summon"));
        assertEquals("Scribe of Heaven is manifested at 2 64 2, health 200/200, 60 s left.\n", run("sponsor manifest status"));
        assertEquals("Scribe of Heaven withdraws.\n", run("sponsor dismiss"));
        assertEquals("No manifestation is active.\n", run("sponsor manifest status"));
        run("sponsor summon");
        console.tick(ConstellationManifestationEntity.LIFETIME + 1);
        console.drain();
        assertEquals("No manifestation to dismiss.\n", run("sponsor manifest dismiss"));
    }

    @Test
    void favorsAreRequestedWithFavorAndEditedByAdmins() {
        assertEquals("You have no NPC Sponsor.\n", run("sponsor request favor stigma"));
        assertEquals("Player has no NPC Sponsor.\n", run("favors get Player"));
        run("admin SetConstellation Player lightning_throne");
        assertEquals("Lightning Throne asks 100 favor for that; you have 0.\n", run("sponsor request favor stigma"));
        assertEquals("An administrator set your Sponsor Favor to 1000.\nUpdated Player's Sponsor Favor to 1000.\n", run("favors edit Player set 1000"));
        assertEquals("An administrator set your Sponsor Favor to 1000.\nUpdated Player's Sponsor Favor to 1000.\n", run("favors edit Player add 5"));
        assertEquals("Lightning Throne grants you its Stigma: skill.jeremis_tensura.stigma_storm_crown\nLightning Throne's favor is now 900.\n", run("sponsor request favor stigma"));
        assertEquals("You already bear that Stigma.\n", run("sponsor request favor stigma"));
        run("sponsor request favor secondary");
        assertTrue(SkillAPI.getSkillsFrom(console.player).getSkill(ResourceLocation.parse("jeremis_tensura:stigma_thunderous_decree")).isPresent());
        assertTrue(run("sponsor request favor gift").startsWith("Lightning Throne sends you "));
        assertEquals("Lightning Throne intervenes on your behalf.\nLightning Throne's favor is now 590.\n", run("sponsor request favor intervention"));
        assertEquals("[Lightning Throne] is pleased with your story.\n", run("sponsor request favor message"));
        assertEquals("Player has 590 Sponsor Favor.\n", run("favors get Player"));
        console.run("/gamerule sponsorItemRequests false");
        assertEquals("Item requests are disabled (gamerule sponsorItemRequests).\n", run("sponsor request favor gift"));
        run("admin SetConstellation Player emperor_of_heroes");
        run("favors edit Player set 300");
        assertEquals("Emperor of Heroes has no Stigma.\n", run("sponsor request favor stigma"));
    }

    @Test
    void adminsSetKitAndRemoveConstellationsAndTheCooldowns() {
        assertEquals("[error] ConstellationKit failed. Check the target's requirements and NPC name.\n", run("admin ConstellationKit Player nobody"));
        assertEquals("Abyssal Black Flame Dragon is now your Sponsor.\nConstellationKit applied to Player.\n", run("admin ConstellationKit Player Abyssal Black Flame Dragon"));
        assertTrue(SkillAPI.getSkillsFrom(console.player).getSkill(ResourceLocation.parse("jeremis_tensura:stigma_abyssal_dragon_flame")).isPresent());
        assertEquals("Your NPC Sponsor contract was removed.\nRemoved Player's NPC Sponsor contract.\n", run("admin RemoveConstellation Player"));
        assertEquals("You have no Sponsor.\n", run("sponsor status"));
        assertEquals("The automatic Sponsor scenario interval is 600 seconds.\n", run("sponsor admin cooldown get"));
        assertEquals("Updated the automatic Sponsor scenario interval to 30 seconds.\n", run("sponsor admin cooldown set 30"));
        assertEquals("Updated the manual Sponsor scenario request cooldown to 60 seconds. Sleeping into the next Minecraft day can still skip it.\n", run("sponsor admin requestcooldown set 60"));
        console.server.overworld().getDataStorage().saveAndReload();
        assertEquals("The automatic Sponsor scenario interval is 30 seconds.\n", run("sponsor admin cooldown get"));
        assertEquals("The manual Sponsor scenario request cooldown is 60 seconds, or until the next Minecraft day.\n", run("sponsor admin requestcooldown get"));
        run("sponsor admin cooldown reset");
        assertEquals("Updated the manual Sponsor scenario request cooldown to 180 seconds. Sleeping into the next Minecraft day can still skip it.\n", run("sponsor admin requestcooldown reset"));
        assertEquals("The automatic Sponsor scenario interval is 600 seconds.\n", run("sponsor admin cooldown get"));
    }
}
