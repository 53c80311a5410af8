/*
 * Checks that screens queued for a player wait while the client has another menu open, then open
 * one after another in queue order once it is free. An opener that throws is dropped without
 * stopping the openers behind it, and the queue ends empty.
 */
package com.jz.jeremistensura.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class UnannouncedGuiGateTest {
    @Test
    void queuedScreensWaitForAFreeClientThenOpenInOrder() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("/gamerule scenariosEnabled false");
        List<String> opened = new ArrayList<>();
        UnannouncedGuiGate.queue(console.player, p -> opened.add("first"));
        UnannouncedGuiGate.queue(console.player, p -> { throw new IllegalStateException("broken"); });
        UnannouncedGuiGate.queue(console.player, p -> opened.add("third"));
        // Opening the hub keeps the client busy, so none of the queued openers run during the next
        // 5 ticks.
        console.run("key hub");
        console.tick(5);
        assertTrue(opened.isEmpty());
        console.player.closeContainer();
        console.run("");
        console.tick(3);
        // The second opener throws and is skipped; the first and third still run, in the order
        // they were queued.
        assertEquals(List.of("first", "third"), opened);
        assertFalse(UnannouncedGuiGate.isPending(console.player));
    }
}
