/*
 * Checks the defaultUnique game rule through a fresh console: it starts as null, refuses an id
 * that is not a registered Unique Skill, keeps an accepted id across a save and reload of the
 * overworld's data storage, and can be cleared back to null. Tab completion is then checked to
 * offer null and skill ids.
 */
package com.jz.jeremistensura.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class DefaultUniqueGameRuleCommandTest {
    @Test
    void setsQueriesClearsAndRefusesANonUniqueId() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        assertEquals("defaultUnique = null\n", console.run("/gamerule defaultUnique"));
        // The refused id leaves the rule unchanged and only the error line is printed.
        assertEquals("[error] defaultUnique must be 'null' or the id of a registered Unique Skill.\n", console.run("/gamerule defaultUnique tensura:none"));
        assertEquals("defaultUnique = tensura:merciless\n", console.run("/gamerule defaultUnique tensura:merciless"));
        // The value read after this must come back from saved data, not from memory kept before
        // the reload.
        console.server.overworld().getDataStorage().saveAndReload();
        assertEquals("defaultUnique = tensura:merciless\n", console.run("/gamerule defaultUnique"));
        assertEquals("defaultUnique = null\n", console.run("/gamerule defaultUnique null"));
        assertEquals("defaultUnique = null\n", console.run("/gamerule defaultUnique"));
        // The trailing space asks for completions of the value argument; null and several skill
        // ids must appear, and no id containing limiter.
        String suggested = console.run("tab /gamerule defaultUnique ");
        assertTrue(suggested.contains(" null,") && suggested.contains("tensura:merciless") && suggested.contains("jeremis_tensura:judgement") && !suggested.contains("limiter"), suggested);
    }
}
