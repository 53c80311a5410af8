package com.jz.jeremistensura.starstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class PaidServiceManagerTest {
    @Test
    void autoPaidServiceFalseOnANewWorldLeavesItInactiveUntilTheRuleIsTurnedOn() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("/gamerule autoPaidService false");
        assertEquals("", console.run("tick 40"));
        assertFalse(PaidServiceManager.requireActive(console.player, "Regional Scenarios"));
        assertEquals("Regional Scenarios are unavailable until Paid Service begins.\n", console.drain());

        console.run("/gamerule autoPaidService true");
        assertEquals("[Star Stream] The Paid Service has begun.\n", console.run("tick 1"));
        assertTrue(PaidServiceManager.isActive(console.player));
    }
}
