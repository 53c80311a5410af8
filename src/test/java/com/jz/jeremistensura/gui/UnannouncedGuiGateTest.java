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
    void queuedScreensOpenInOrderOnceDueAndTheClientIsFree() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        List<String> opened = new ArrayList<>();
        UnannouncedGuiGate.queue(console.player, p -> opened.add("first"));
        UnannouncedGuiGate.queue(console.player, p -> { throw new IllegalStateException("broken"); });
        UnannouncedGuiGate.queue(console.player, p -> opened.add("third"));
        UnannouncedGuiGate.setClientGuiFree(console.player, true);
        UnannouncedGuiGate.tick(console.player);
        assertTrue(opened.isEmpty());
        console.tick(2);
        UnannouncedGuiGate.setClientGuiFree(console.player, false);
        UnannouncedGuiGate.tick(console.player);
        assertTrue(opened.isEmpty());
        UnannouncedGuiGate.setClientGuiFree(console.player, true);
        for (int i = 0; i < 3; i++) UnannouncedGuiGate.tick(console.player);
        assertEquals(List.of("first", "third"), opened);
        assertFalse(UnannouncedGuiGate.isPending(console.player));
    }
}
