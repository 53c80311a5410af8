/*
 * Checks Nebulae through the Nebula menu as players use it: founding with typed,
 * semicolon-separated fields, name and emblem checks, members joining, and a shared Hunt scenario
 * whose kills pay coins. Menu rows are clicked by label through NpcDokkaebiTest.clickRow, and the
 * acting player is switched with "as" so several players can take part.
 */
package com.jz.jeremistensura.nebula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.starstream.NpcDokkaebiTest;
import console.Console;
import org.junit.jupiter.api.Test;

class NebulaTest {
    /**
     * Nine fields in the order the found form expects; the error messages below show that the
     * first is the name, the second the tag shown in upper case, and the fourth the emblem item
     * id.
     */
    private static final String OLYMPUS = "Olympus;oly;The twelve seats;minecraft:diamond;#FFD700;#FFFFFF;open;good;overworld";

    /** Founds a Nebula as a player does: the menu's Found a Nebula row, then the fields typed. */
    private static String found(Console c, String fields) {
        // Opens the menu by key, clicks the row labelled Found a Nebula, then sends the fields as
        // one typed line and returns the reply.
        NpcDokkaebiTest.clickRow(c, c.run("key nebula"), "Found a Nebula");
        return c.run("type " + fields);
    }

    @Test
    void theNebulaKeyOpensTheNebulaMenu() {
        Console c = NpcDokkaebiTest.start();
        String shown = c.run("key nebula");
        assertTrue(shown.contains("== Nebulae ==") && shown.contains("You belong to no Nebula. • Coins: 0"), shown);
    }

    @Test
    void createFoundsANebulaAndRefusesABadName() {
        Console c = NpcDokkaebiTest.start();
        // O! breaks the 3-to-32-letter name rule; the next line fails only because its emblem id
        // names no item.
        assertTrue(found(c, "O!;oly;x;minecraft:diamond;#FFD700;#FFFFFF;open;good;overworld").contains("A Nebula name has 3 to 32 letters"));
        assertTrue(found(c, "Olympus;oly;x;minecraft:nothing;#FFD700;#FFFFFF;open;good;overworld").contains("The emblem must be an item id."));
        // Neither rejected attempt leaves the player in a Nebula.
        assertNull(NebulaManager.of(c.player));
        String shown = found(c, OLYMPUS);
        assertTrue(shown.contains("Player founded the Nebula Olympus [OLY].") && shown.contains("== Olympus [OLY] =="), shown);
        c.join("Rival", 4);
        c.run("as Rival");
        // A lowercase copy of an existing name is refused, so name checks ignore case; the
        // different tag ZEU does not help.
        assertTrue(found(c, "olympus;ZEU;x;minecraft:diamond;#FFD700;#FFFFFF;open;good;overworld").contains("The name olympus is taken."));
    }

    @Test
    void theNebulaMenuJoinsMembersAndRunsAHuntThatPaysCoins() {
        Console c = NpcDokkaebiTest.start();
        found(c, OLYMPUS);
        c.join("Hera", 4);
        c.run("as Hera");
        // Hera joins by clicking the Join row on the /nebula page, after which both members are
        // listed.
        String joined = NpcDokkaebiTest.clickRow(c, c.run("/nebula"), "Join Olympus [OLY]");
        assertTrue(joined.contains("Members - Player, Hera"), joined);
        c.run("as Player");
        // The founder proposes a C-grade Hunt; Hera joins it before the founder begins it, so both
        // are participants.
        String page = NpcDokkaebiTest.clickRow(c, c.run("key nebula"), "Nebula Scenario");
        page = NpcDokkaebiTest.clickRow(c, page, "Propose: C-grade Hunt");
        assertTrue(page.contains("A C-grade Hunt is recruiting"), page);
        c.run("as Hera");
        NpcDokkaebiTest.clickRow(c, NpcDokkaebiTest.clickRow(c, c.run("/nebula"), "Nebula Scenario"), "JOIN");
        c.run("as Player");
        page = NpcDokkaebiTest.clickRow(c, NpcDokkaebiTest.clickRow(c, c.run("/nebula"), "Nebula Scenario"), "BEGIN");
        assertTrue(page.contains("The Hunt begins: kill 10 monsters within 10:00.") && page.contains("Participants - [Player, Hera]"), page);
        c.run("/give Player minecraft:diamond_sword");
        String hunt = "";
        // Ten zombies are spawned one at a time and each is hit up to 10 times until it leaves the
        // world; the id is read from the #id in the spawn reply.
        for (int kills = 0; kills < 10; kills++) {
            String spawned = c.run("spawn minecraft:zombie");
            String id = spawned.substring(spawned.indexOf('#')).trim();
            for (int hit = 0; hit < 10 && c.server.overworld().getEntity(Integer.parseInt(id.substring(1))) != null; hit++) hunt += c.run("hit " + id);
        }
        // Kills are counted in the action bar up to 9/10, and the tenth clears the Hunt.
        assertTrue(hunt.contains("[action bar] Nebula Hunt: 9/10") && hunt.contains("The Hunt is cleared!"), hunt);
        // Clearing the Hunt pays the founder 300 coins, starting from the 0 shown before founding.
        assertEquals(300L, CoinManager.balance(c.player));
        assertEquals(NebulaScenario.State.COMPLETED, NebulaScenarioManager.current(c.player).state());
    }
}
