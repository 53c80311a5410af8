/*
 * Drives the Cosmic Awakening menu and its admin commands through a scripted console server, and
 * checks the text each command or menu click prints. Each test builds on a fresh console: the
 * progress helper fills an alignment's story and fragment counters through admin commands, and the
 * race helper swaps the player's race directly through RaceAPI. Between them the tests cover
 * several things: how requirements are shown and refused, the extra Demon King conditions, the
 * typed modifier form, falling and the Fruit flipping alignment and race branch, admin edits, the
 * 7th-stage block, and the order in which foreign fragments are spent.
 */
package com.jz.jeremistensura.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.race.TranscendentRace;
import com.jz.jeremistensura.registry.ModRaces;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager.Alignment;
import com.jz.jeremistensura.story.PlayerStoryData;
import console.Console;
import io.github.manasmods.manascore.race.api.RaceAPI;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class CosmicAwakeningMenuTest {
    /**
     * JUnit builds a new test instance for each test method by default, so every test gets its own
     * console and starts from an unawakened player.
     */
    private final Console console = Console.start(Path.of("target/test-run"), 4);

    /**
     * Sets the counters the awakening row checks for one alignment: 10 completed stories, 1
     * mythical story and the given foreign fragment count. The alignment is passed as the
     * lowercase id the admin command takes, such as constellation or demon_king.
     */
    private void progress(String alignment, int fragments) {
        console.run("/constellation admin progress Player " + alignment + " completedStories set 10");
        console.run("/constellation admin progress Player " + alignment + " mythicalStories set 1");
        console.run("/constellation admin progress Player " + alignment + " foreignFragments set " + fragments);
    }

    private void race(TranscendentRace.Stage stage) {
        // Replaces the player's race outright with a Transcendent race at the given stage, so
        // tests can reach a stage without playing up to it.
        RaceAPI.getRaceFrom(console.player).setRace(new TranscendentRace(stage), false, null);
    }

    @Test
    void requirementsAreShownAndAwakeningIsRefusedUntilTheyAreMet() {
        String menu = console.run("/constellation");
        // A fresh player shows 0 of 10 completed stories, so row 5 is not ready; the whole menu is
        // the failure message so a changed layout is easy to see.
        assertTrue(menu.contains("[0] Completed Stories - 0 / 10") && menu.contains("[5] Awaken as Constellation - Requirements incomplete"), menu);
        // Clicking a row whose requirements are incomplete changes nothing, and the console
        // reports that no action ran.
        assertEquals("[console] nothing happened\n", console.run("click 5"));
        progress("constellation", 10);
        // Once the counters are filled, the row turns READY and names its cost, which matches the
        // 10 fragments set just above.
        assertTrue(console.run("/constellation").contains("[5] Awaken as Constellation - READY — consumes 10 foreign fragments"));
        assertTrue(console.run("click 5").contains("as a Historical-grade Constellation.\n== Cosmic Awakening ==\n  [0] Alignment - Constellation"));
    }

    @Test
    void aDemonKingAlsoNeedsEpAndKills() {
        // 25 fragments and the shared story counters are not enough for Demon King; row 6 stays
        // incomplete until EP and kills are also met.
        progress("demon_king", 25);
        assertTrue(console.run("/constellation").contains("[6] Awaken as Demon King - Requirements incomplete"));
        // The EP and the fiveMillionKills counter set here are what turn row 6 READY; the first
        // Demon King awakened on the server gets rank #1.
        console.run("ep 7500000");
        console.run("/constellation admin progress Player demon_king fiveMillionKills set 5");
        assertTrue(console.run("/constellation").contains("[6] Awaken as Demon King - READY"));
        assertTrue(console.run("click 6").contains("as a Historical-grade Demon King, rank #1."));
    }

    @Test
    void theModifierFormTakesATypedModifier() {
        // With this gamerule on, a forced awakening stops at a Choose Modifier form, and the next
        // typed line becomes the modifier name.
        console.run("/gamerule historicalCosmicModifierChoice true");
        assertTrue(console.run("/constellation admin force Player constellation").contains("== Choose Modifier =="));
        assertTrue(console.run("type Reader of Dawn").contains("recognizes your chosen modifier: Reader of Dawn."));
    }

    @Test
    void aConstellationFallsOnlyWhenEvilStoriesOutnumberGoodOnes() {
        console.run("/constellation admin force Player constellation");
        // Opens the menu so the following clicks land on its row 4.
        console.run("/constellation");
        // With no stories completed, evil and good are tied at zero, which is not enough to fall.
        assertTrue(console.run("click 4").contains("Evil Stories must outnumber good Stories"));
        // Completing these three stories is what tips the count; the next click then succeeds and
        // the alignment becomes DEMON_KING.
        for (String id : new String[] {"broken_oath", "ruined_city", "last_stand"}) console.run("/jeremistensura story complete Player jeremis_tensura:" + id);
        assertTrue(console.run("click 4").contains("Your evil Stories rewrote your modifier"));
        assertEquals(Alignment.DEMON_KING, CosmicAwakeningManager.alignment(console.player));
    }

    @Test
    void theFruitFlipsTheAlignmentAndThePlayerRaceBranch() {
        // The race is set to the third stage before awakening, so the forced awakening moves the
        // race onto the Constellation branch that the next assertion checks.
        race(TranscendentRace.Stage.THIRD);
        console.run("/constellation admin force Player constellation");
        assertEquals(ModRaces.CONSTELLATION.get(), RaceAPI.getRaceFrom(console.player).getRace().orElseThrow().getRace());
        // Two fruits are given so the assertion on the held stack can show that one use consumes
        // exactly one, leaving 1.
        console.run("/give Player jeremis_tensura:fruit_of_good_and_evil 2");
        assertTrue(console.run("use").contains("The Fruit of Good and Evil rewrote your modifier"));
        assertEquals(ModRaces.DEMON_KING.get(), RaceAPI.getRaceFrom(console.player).getRace().orElseThrow().getRace());
        assertEquals(1, console.player.getMainHandItem().getCount());
    }

    @Test
    void adminsEditProgressSetAndForceAwakenings() {
        // Adding 2000000 reports 1000000, so the foreignFragments counter is held at 1000000.
        assertTrue(console.run("/constellation admin progress Player constellation foreignFragments add 2000000").contains("foreignFragments: 1000000"));
        // Setting fiveMillionKills on the constellation track reports 0, so that counter does not
        // take a value for this alignment.
        assertTrue(console.run("/constellation admin progress Player constellation fiveMillionKills set 3").contains("fiveMillionKills = 0"));
        // Setting awakened to true for demon_king awakens the player just as the menu would;
        // forcing constellation next replaces that alignment.
        assertTrue(console.run("/constellation admin awakened Player demon_king true").contains("as a Historical-grade Demon King"));
        assertTrue(console.run("/constellation admin force Player constellation").contains("as a Historical-grade Constellation"));
        assertEquals(Alignment.CONSTELLATION, CosmicAwakeningManager.alignment(console.player));
        // Setting awakened back to false clears the awakening, leaving the alignment NONE.
        console.run("/constellation admin awakened Player constellation false");
        assertEquals(Alignment.NONE, CosmicAwakeningManager.alignment(console.player));
    }

    @Test
    void aSeventhStageTranscendentCannotAwaken() {
        // A 7th-stage Transcendent is blocked both in the menu row and in the admin force path,
        // even with every counter filled.
        race(TranscendentRace.Stage.SEVENTH);
        progress("constellation", 10);
        assertTrue(console.run("/constellation").contains("Awaken as Constellation - Blocked by 7th-stage Transcendence"));
        assertTrue(console.run("/constellation admin force Player constellation").contains("A 7th-stage Transcendent has passed beyond"));
    }

    @Test
    void foreignFragmentsArePaidBeforeCreditAndStayPaid() {
        // Three fragment records are written straight into story data: 3 and 4 owned by random
        // other players, 5 owned by the player. They are saved so the awakening reads them.
        PlayerStoryData stories = PlayerStoryData.get(console.player);
        stories.addStoryFragments(ResourceLocation.parse("jeremis_tensura:demon_of_the_end"), UUID.randomUUID(), 3);
        stories.addStoryFragments(ResourceLocation.parse("jeremis_tensura:last_stand"), UUID.randomUUID(), 4);
        stories.addStoryFragments(ResourceLocation.parse("jeremis_tensura:last_stand"), console.player.getUUID(), 5);
        stories.save();
        // Sets the credit counter to 12; the cost of 10 is taken first from the 7 held foreign
        // fragments (3 + 4), then 3 from the credit.
        progress("constellation", 12);
        console.run("/constellation");
        assertTrue(console.run("click 5").contains("Historical-grade Constellation")); // 7 held + 3 credited
        // The two foreign-owned records are consumed and only the player's own 5-fragment record
        // remains, so it is now the first and only entry.
        assertEquals(console.player.getUUID(), PlayerStoryData.get(console.player).fragmentRecords().get(0).originalOwner());
        assertEquals(1, PlayerStoryData.get(console.player).fragmentRecords().size());
    }
}
