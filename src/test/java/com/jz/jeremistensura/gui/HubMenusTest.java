/*
 * Checks the player hub and admin hub menus opened by key presses: navigation into submenus and
 * back, no-op info rows, action routing by prefix, operator permission checks and typed arguments.
 * A test that never addresses the two tests is left unmentioned; each test works on its own
 * console and switches the acting player with the "as" command.
 */
package com.jz.jeremistensura.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class HubMenusTest {
    private final Console console = Console.start(Path.of("target/test-run"), 4);

    @Test
    void theHubKeyOpensThePlayerHubWhoseEntriesLeadIntoTheMenusAndBack() {
        String hub = console.run("key hub");
        assertTrue(hub.startsWith("== Jeremi's Tensura ==\n  [0] Scenario Center"), hub);
        assertTrue(hub.contains("Admin Hub"), hub);
        assertTrue(console.run("click 0").contains("== Scenario Center =="));
        console.run("key hub");
        // Entry 2 of the hub opens the Cosmic Awakening menu.
        String cosmic = console.run("click 2");
        assertTrue(cosmic.startsWith("== Cosmic Awakening =="), cosmic);
        assertEquals("[console] nothing happened\n", console.run("click 5"), "info rows are noop");
        // handlePlayer returns true for an action id with the cosmic prefix, showing it is claimed
        // and routed onward.
        assertTrue(HubMenus.handlePlayer(console.player, "cosmic|status"), "cosmic actions go to CosmicAwakeningMenus");
        // The back row is the last entry, so its index is read from the open menu's entry list
        // rather than fixed.
        int back = ((TensuraListMenu) console.player.containerMenu).entries().size() - 1;
        assertTrue(console.run("click " + back).startsWith("== Jeremi's Tensura =="));
    }

    @Test
    void theAdminHubChecksPermissionAndTakesTypedArguments() {
        console.run("join Guest");
        console.run("as Guest");
        // The Guest is dropped to permission level 0 so both the admin key and the Admin Hub entry
        // are denied.
        console.player.setPermissionLevel(0);
        assertTrue(console.run("key admin").contains("The admin hub needs operator permission."));
        assertTrue(!console.run("key hub").contains("Admin Hub"));
        // The admin handler refuses by itself, returning false for a non-operator even when called
        // directly.
        assertTrue(!HubMenus.handleAdmin(console.player, "admin|stop_subway"), "the packet does not check; the handler does");

        console.run("as Player");
        assertTrue(console.run("key admin").startsWith("== Jeremi's Tensura Admin =="));
        assertTrue(console.run("click 0").contains("Type: <grade> [selection]"));
        // An unknown grade is rejected with the list of accepted grades, and the form stays open
        // for another typed line.
        assertTrue(console.run("type zz").contains("Choose f, d, c, b, a, s, historical, narrative or mythical."));
        assertTrue(console.run("type f").contains("Created regional scenario"));
        console.run("key hub");
        // The player hub takes no typed text, so typed input there is answered with a refusal.
        assertTrue(console.run("type hello").contains("Nothing here takes typed text."));
    }
}
