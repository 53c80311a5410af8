/*
 * Runs each player-facing command once and checks the opening line or a key phrase of its reply.
 * JUnit builds a new instance for each test method, so the field initializer starts a fresh
 * console each time and no test sees another's players, permissions or scenarios. Several tests
 * end by dropping the player to permission level 0 to show the admin branch then replies with an
 * error.
 */
package com.jz.jeremistensura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class PlayerCommandsTest {
    /**
     * Starting the console in a field initializer gives every test method its own server.
     */
    private final Console console = Console.start(Path.of("target/test-run"), 4);

    @Test
    void jeremisScenarioOpensTheInboxAndHandsOnOffersAndTheAdminRegionalStart() {
        assertTrue(console.run("/jeremistensura scenario").startsWith("== Scenario Center =="));
        assertTrue(console.run("/jeremistensura scenario catalog").startsWith("== Planned Scenarios =="));
        // An unknown id gives different replies for accept and view.
        assertEquals("No offered scenario matched that ID.\n", console.run("/jeremistensura scenario accept abc"));
        assertTrue(console.run("/jeremistensura scenario view abc").contains("No scenario matched that ID."));
        // Other joins without being sponsored, so the create command below is refused.
        console.run("join Other");
        assertTrue(console.run("/jeremistensura scenario create Other").contains("You are not Other's sponsor."));
        assertTrue(console.run("/jeremistensura admin regional f").contains("Created regional scenario"));
        // After the permission drop, the same admin command that just succeeded must fail.
        console.player.setPermissionLevel(0);
        assertTrue(console.run("/jeremistensura admin regional f").contains("[error]"));
    }

    @Test
    void constellationOpensCosmicAwakeningAndItsAdminLinesEditAPlayer() {
        assertTrue(console.run("/constellation").startsWith("== Cosmic Awakening =="));
        assertTrue(console.run("/constellation admin progress Player constellation foreignFragments set 12").contains("Player foreignFragments = 12"));
        // Only constellation or demon_king are accepted as alignments; nobody is refused.
        assertTrue(console.run("/constellation admin progress Player nobody foreignFragments add 1").contains("Alignment must be constellation or demon_king."));
        assertTrue(console.run("/constellation admin reroll Player").contains("Modifier reroll failed for Player."));
        console.player.setPermissionLevel(0);
        assertTrue(console.run("/constellation admin reroll Player").contains("[error]"));
    }

    @Test
    void dokkaebiHandsOnTheChannelActions() {
        assertTrue(console.run("/dokkaebi call").contains("You do not have a channel Dokkaebi."));
        assertTrue(console.run("/dokkaebi scenario").contains("Join a channel before requesting a scenario."));
        assertTrue(console.run("/dokkaebi leave").contains("You do not belong to a channel."));
        assertTrue(console.run("/dokkaebi watch Nobody").contains("No Dokkaebi channel is named Nobody."));
    }

    @Test
    void nebulaOpensTheNebulaMenu() {
        assertTrue(console.run("/nebula").startsWith("== Nebulae =="));
    }

    @Test
    void storyOpensTheArchiveAndItsAdminLinesRecordStories() {
        assertTrue(console.run("/story").startsWith("== Story Archive =="));
        // Shared argument text naming the target player and the story id.
        String story = " Player jeremis_tensura:the_fallen_stars";
        assertTrue(console.run("/jeremistensura story complete" + story).contains("Completed jeremis_tensura:the_fallen_stars."));
        // Completing the same story twice makes no change and reports an error.
        assertTrue(console.run("/jeremistensura story complete" + story).contains("[error] Nothing changed"));
        // Adds 3 fragments of the story from Player to Player.
        assertTrue(console.run("/jeremistensura story fragments" + story + " Player 3").contains("Added fragments of"));
    }

    @Test
    void readerOpensThePlannedScenarios() {
        assertTrue(console.run("/reader").startsWith("== Planned Scenarios =="));
    }

    @Test
    void returnerShowsTheReturnerStatus() {
        assertTrue(console.run("/returner").contains("You are not a Returner."));
    }
}
