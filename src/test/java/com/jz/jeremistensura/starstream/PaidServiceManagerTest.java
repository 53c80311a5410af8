/*
 * Checks that with automatic Paid Service off on a new world, nothing starts and Regional
 * Scenarios stay unavailable, and that turning the rule on starts the service on the next tick.
 */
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
        // Forty ticks with the rule off produce no Paid Service message.
        assertFalse(console.run("tick 40").contains("Paid Service"));
        assertEquals("Regional Scenarios are unavailable until Paid Service begins.\n", console.run("/jeremistensura admin regional C"));
        assertFalse(PaidServiceManager.isActive(console.server));

        console.run("/gamerule autoPaidService true");
        // A single tick after the rule is turned on is enough to announce the service.
        assertTrue(console.run("tick 1").contains("[Star Stream] The Paid Service has begun."));
        assertTrue(PaidServiceManager.isActive(console.player));
    }
}
