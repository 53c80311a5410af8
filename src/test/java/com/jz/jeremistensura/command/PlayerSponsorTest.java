/*
 * Checks player-to-player sponsorship and the hold on chosen cosmic modifiers. Each test gets a
 * new console with Alex joined. awaken marks a player as a Constellation by writing the alignment
 * into persistent data, and sponsorship commands are refused until that is done. The sponsor test
 * runs offer, accept, summon, dismiss and release in order, with a save and reload in between, and
 * the modifier test shows a name stays taken after its owner leaves.
 */
package com.jz.jeremistensura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.constellation.ConstellationData;
import com.jz.jeremistensura.starstream.CosmicAwakeningManager;
import console.Console;
import java.nio.file.Path;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerSponsorTest {
    private Console console;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        console = Console.start(Path.of("target/test-run"), 4);
        alex = console.join("Alex", 0);
    }

    private static void awaken(ServerPlayer player) {
        // The alignment sits in a nested compound stored under PlayerPersisted.
        CompoundTag persisted = new CompoundTag();
        persisted.putString("JeremisCosmicAlignment", "CONSTELLATION");
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    @Test
    void aConstellationSponsorsAPlayerWhoAcceptsAndSummonsItsProjection() {
        // Before awaken the player is refused; the same offer succeeds once the alignment is
        // written.
        assertEquals("(Player) Only an awakened Constellation can sponsor a player.\n", console.run("/jeremistensura sponsor player offer Alex"));
        awaken(console.player);
        assertEquals("(Player) You cannot sponsor yourself.\n", console.run("/jeremistensura sponsor player offer Player"));
        assertTrue(console.run("/jeremistensura sponsor player offer Alex").startsWith("(Player) You offered to sponsor Alex.\n(Alex) Player offers to sponsor you."));
        // From here commands run as Alex, so output lines are prefixed with Alex's name.
        console.run("as Alex");
        // Accepting requires the named player to have offered, and Alex made no offer.
        assertEquals("(Alex) Alex has not offered to sponsor you.\n", console.run("/jeremistensura sponsor player accept Alex"));
        assertEquals("(Player) Alex is now your Incarnation.\n(Alex) Player is now your Sponsor.\n", console.run("/jeremistensura sponsor player accept Player"));
        assertTrue(RegressorCommand.isSponsorOf(console.server.getPlayerList().getPlayerByName("Player"), alex));
        assertEquals(Set.of(alex.getUUID()), ConstellationData.incarnations(console.server.getPlayerList().getPlayerByName("Player")));
        // A player who already has a sponsor cannot accept another one.
        assertEquals("(Alex) You already have a Sponsor.\n", console.run("/jeremistensura sponsor accept lightning_throne"));
        assertEquals("(Player) Alex called your projection to their side.\n(Alex) Player manifests beside you.\n", console.run("/jeremistensura sponsor summon"));
        assertEquals("(Alex) Player withdraws.\n", console.run("/jeremistensura sponsor dismiss"));
        // The release below still finds the sponsorship after saved data is reloaded.
        console.server.overworld().getDataStorage().saveAndReload();
        assertTrue(console.run("/jeremistensura sponsor player release Player").contains("(Alex) The sponsorship between you and Player has ended.\n"));
        // A second release finds no link, and summon then reports no sponsor.
        assertEquals("(Alex) Player is neither your Sponsor nor your Incarnation.\n", console.run("/jeremistensura sponsor player release Player"));
        assertEquals("(Alex) You have no Sponsor.\n", console.run("/jeremistensura sponsor summon"));
    }

    @Test
    void aChosenModifierStaysTakenWhileItsOwnerIsAway() {
        console.run("/gamerule historicalCosmicModifierChoice true");
        awaken(console.player);
        awaken(alex);
        // chooseMythicalModifier returns 1 when the name is granted and 0 when it is refused.
        assertEquals(1, CosmicAwakeningManager.chooseMythicalModifier(console.player, "Star Eater"));
        assertEquals("Star Eater", CosmicAwakeningManager.modifier(console.player));
        // Removing the owner from the player list leaves the chosen name held.
        console.server.getPlayerList().remove(console.player);
        // The lower-case "star eater" still counts as taken, so the check ignores case.
        assertTrue(RegressorCommand.isNicknameTaken(alex, "star eater"));
        assertEquals(0, CosmicAwakeningManager.chooseMythicalModifier(alex, "Star Eater"));
        assertEquals(1, CosmicAwakeningManager.chooseMythicalModifier(alex, "Moon Eater"));
        // The asking player's own choice does not count as taken for that player.
        assertFalse(RegressorCommand.isNicknameTaken(alex, "Moon Eater"));
    }
}
