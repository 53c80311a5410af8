/*
 * Checks the NPC Sponsor commands under /jeremistensura: viewing, declining and accepting offers,
 * manifesting and withdrawing the sponsor, favors priced in sponsor favor, and admin commands for
 * contracts and cooldowns. A new console is started before each test, and the two helpers add the
 * command prefix and check whether the player has learned a given stigma skill.
 */
package com.jz.jeremistensura.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NpcSponsorCommandTest {
    /**
     * Reassigned before each test, so no offers, sponsors or favor carry over between tests.
     */
    private Console console;

    @BeforeEach
    void start() {
        console = Console.start(Path.of("target/test-run"), 4);
    }

    private String run(String line) {
        return console.run("/jeremistensura " + line);
    }

    /**
     * Stigma skills are registered as stigma_ followed by the given name in the jeremis_tensura
     * namespace.
     */
    private boolean knows(String stigma) {
        return SkillAPI.getSkillsFrom(console.player).getSkill(ResourceLocation.parse("jeremis_tensura:stigma_" + stigma)).isPresent();
    }

    @Test
    void offersAreViewedDeclinedAndAccepted() {
        String offers = run("sponsor offers");
        // Every bracketed lowercase id in the offers text is mapped to its constellation; a
        // pending offer list is expected to hold 3.
        List<NpcConstellation> ids = Pattern.compile("\\[([a-z_]+)]").matcher(offers).results()
            .map(m -> NpcConstellation.byIdOrName(m.group(1)).orElseThrow()).toList();
        assertEquals(3, ids.size(), offers);
        NpcConstellation first = ids.get(0);
        NpcConstellation second = ids.get(1);
        assertTrue(run("sponsor view " + first.id()).startsWith(first.displayName() + ", a "));
        assertEquals("You declined " + first.displayName() + "'s offer.\n", run("sponsor decline " + first.id()));
        // A declined offer is gone, so accepting it afterwards finds nothing pending.
        assertEquals("No pending offer from '" + first.id() + "'.\n", run("sponsor accept " + first.id()));
        // accept also takes a quoted display name, not only the id.
        assertTrue(run("sponsor accept \"" + second.displayName() + "\"").startsWith(second.displayName() + " is now your Sponsor.\n"));
        // Once a Sponsor is set, asking for offers reports that Sponsor instead of listing offers.
        assertEquals("You already have a Sponsor: " + second.displayName() + ".\n", run("sponsor offers"));
        assertTrue(run("sponsor status").startsWith("Sponsor: " + second.displayName() + " ("));
        console.run("/gamerule npcConstellationsSponser false");
        // With this gamerule off, requests are refused before anything else is checked.
        assertEquals("NPC Constellation sponsorship is disabled.\n", run("sponsor request favor message"));
    }

    @Test
    void theSponsorManifestsOnceAndWithdraws() {
        assertEquals("You have no Sponsor.\n", run("sponsor summon"));
        run("admin SetConstellation Player scribe_of_heaven");
        assertEquals("Scribe of Heaven manifests beside you.\n", run("sponsor summon"));
        // A second summon is refused while a manifestation is active.
        assertEquals("Your Sponsor is already manifested.\n", run("sponsor manifest summon"));
        // A fresh manifestation reports full health of 200 and 60 seconds left.
        assertEquals("Scribe of Heaven is manifested at 2 64 2, health 200/200, 60 s left.\n", run("sponsor manifest status"));
        assertEquals("Scribe of Heaven withdraws.\n", run("sponsor dismiss"));
        run("sponsor summon");
        // Ticking one past the lifetime ends the manifestation; drain clears the messages printed
        // on the way.
        console.tick(ConstellationManifestationEntity.LIFETIME + 1);
        console.drain();
        assertEquals("No manifestation is active.\n", run("sponsor manifest status"));
    }

    @Test
    void favorsCostFavorThatAdminsEdit() {
        assertEquals("You have no NPC Sponsor.\n", run("sponsor request favor stigma"));
        run("admin SetConstellation Player lightning_throne");
        assertEquals("Lightning Throne asks 100 favor for that; you have 0.\n", run("sponsor request favor stigma"));
        // Adding 1500 to 0 leaves 1000, so favor is capped at 1000.
        assertEquals("An administrator set your Sponsor Favor to 1000.\nUpdated Player's Sponsor Favor to 1000.\n", run("favors edit Player add 1500"));
        // The stigma costs 100: 1000 becomes 900.
        assertTrue(run("sponsor request favor stigma").endsWith("favor is now 900.\n") && knows("storm_crown"));
        // A stigma already held is refused, and favor stays at 900.
        assertEquals("You already bear that Stigma.\n", run("sponsor request favor stigma"));
        // The secondary costs 250: 900 becomes 650.
        assertTrue(run("sponsor request favor secondary").endsWith("favor is now 650.\n") && knows("thunderous_decree"));
        assertTrue(run("sponsor request favor gift").startsWith("Lightning Throne sends you "));
        // Gift and intervention together take 60, bringing 650 down to 590.
        assertEquals("Lightning Throne intervenes on your behalf.\nLightning Throne's favor is now 590.\n", run("sponsor request favor intervention"));
        assertEquals("[Lightning Throne] is pleased with your story.\n", run("sponsor request favor message"));
        // The message request costs nothing; favor is still 590.
        assertEquals("Player has 590 Sponsor Favor.\n", run("favors get Player"));
        console.run("/gamerule sponsorItemRequests false");
        assertEquals("Item requests are disabled (gamerule sponsorItemRequests).\n", run("sponsor request favor gift"));
    }

    @Test
    void adminsSetKitAndRemoveConstellationsAndTheCooldowns() {
        // An unknown constellation name makes the kit command fail.
        assertTrue(run("admin ConstellationKit Player nobody").contains("ConstellationKit failed."));
        // The kit takes a display name with spaces, sets the Sponsor and teaches its stigma.
        run("admin ConstellationKit Player Abyssal Black Flame Dragon");
        assertTrue(NpcSponsorManager.hasSponsor(console.player) && knows("abyssal_dragon_flame"));
        assertEquals("Your NPC Sponsor contract was removed.\nRemoved Player's NPC Sponsor contract.\n", run("admin RemoveConstellation Player"));
        assertEquals("You have no Sponsor.\n", run("sponsor status"));
        run("sponsor admin cooldown set 30");
        run("sponsor admin requestcooldown set 60");
        // Saving and reloading the world's data storage proves the cooldown values set above are
        // stored, not only held in memory.
        console.server.overworld().getDataStorage().saveAndReload();
        assertTrue(run("sponsor admin cooldown get").contains(" 30 seconds."));
        assertTrue(run("sponsor admin requestcooldown get").contains(" 60 seconds,"));
        // Reset puts the request cooldown at 180 seconds and the sponsor cooldown at 600 seconds.
        assertTrue(run("sponsor admin requestcooldown reset").contains(" 180 seconds."));
        assertTrue(run("sponsor admin cooldown reset").contains(" 600 seconds."));
    }
}
