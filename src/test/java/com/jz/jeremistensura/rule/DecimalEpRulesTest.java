/*
 * Tests the decimal EP rules at three levels: the rounding and correction helpers in
 * EpDecimalMath, DecimalEpRuleData keeping a decimal and its integer proxy through a save and
 * reload, and the /gamerule command reading and writing decimals. Each console test starts its own
 * Console under target/test-run. Later tests then drive the command as an operator and as a
 * second, level-0 player.
 */
package com.jz.jeremistensura.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console.Console;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class DecimalEpRulesTest {
    @Test
    void proxiesRoundToTheNearestIntegerAndNeverDropAPositiveValueToZero() {
        assertEquals(0, EpDecimalMath.proxy(0.0));
        assertEquals(0, EpDecimalMath.proxy(Double.NaN));
        assertEquals(1, EpDecimalMath.proxy(0.2));
        assertEquals(2, EpDecimalMath.proxy(1.5));
        // The expected corrections equal the decimal divided by its proxy (1.5 / 2 = 0.75). A zero
        // proxy gives 1.0 for a positive decimal and 0.0 for zero, so there is never a division by
        // zero.
        assertEquals(0.75, EpDecimalMath.correction(1.5, 2), 1e-9);
        assertEquals(0.0, EpDecimalMath.correction(0.0, 0), 1e-9);
        assertEquals(1.0, EpDecimalMath.correction(1.5, 0), 1e-9);
        // Worked case: the gain over the start is 120 - 100 = 20, scaled by 0.75 gives 15, so the
        // target is 100 + 15 = 115. A target below the start (next line) comes back unchanged.
        assertEquals(115.0, EpDecimalMath.correctObservedGainTarget(100, 120, 0.75), 1e-9);
        assertEquals(90.0, EpDecimalMath.correctObservedGainTarget(100, 90, 0.75), 1e-9);
        // Worked case: the factor is 5.0 / 10 = 0.5, the loss is 100 - 90 = 10, and half of it
        // gives 100 - 5 = 95.
        assertEquals(95.0, EpDecimalMath.correctedDeathTarget(100, 90, 5.0, 10), 1e-9);
    }

    @Test
    void storedDecimalsAndProxiesSurviveARestart() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        DecimalEpRuleData data = DecimalEpRuleData.get(console.server);
        data.set(DecimalEpRuleManager.EP_GAIN, 12.5, 13);
        // The data is saved and read back, so the next get must rebuild both the decimal and the
        // proxy from storage rather than from memory.
        console.server.overworld().getDataStorage().saveAndReload();
        DecimalEpRuleData reloaded = DecimalEpRuleData.get(console.server);
        assertTrue(reloaded.has(DecimalEpRuleManager.EP_GAIN));
        assertEquals(12.5, reloaded.value(DecimalEpRuleManager.EP_GAIN, 0), 1e-9);
        assertEquals(13, reloaded.proxy(DecimalEpRuleManager.EP_GAIN, 0));
        // A key that was never set must report absent after the reload.
        assertFalse(reloaded.has(DecimalEpRuleManager.PLAYER_EP));
    }

    @Test
    void gameruleTakesADecimalAnIntegerAndRefusesAValuePastTheRange() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        assertEquals("epGainMultiplier = 1.5\n", console.run("/gamerule epGainMultiplier 1.5"));
        assertEquals("epGainMultiplier = 1.5\n", console.run("/gamerule epGainMultiplier"));
        // The integer game rule holds the rounded proxy, 2 for 1.5, while the command reports the
        // decimal.
        assertEquals(2, console.server.getGameRules().getInt(io.github.manasmods.tensura.world.TensuraGameRules.EP_GAIN_MULTIPLIER));
        console.run("/gamerule epGain 40");
        assertEquals("epGain = 40\n", console.run("/gamerule epGain"));
        // 100.5 is past the allowed range, so it is refused, and the next line checks that 40 is
        // still stored.
        assertTrue(console.run("/gamerule epGain 100.5").contains("[error]"));
        assertEquals("epGain = 40\n", console.run("/gamerule epGain"));
    }

    @Test
    void anIntegerSetPastTheDecimalRangeClearsTheStoredDecimal() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("/gamerule epGain 2.5");
        // A whole number past the decimal range takes the plain integer path, so both replies use
        // the plain game-rule wording and no longer show 2.5.
        assertEquals("Gamerule epGain is now set to: 150\n", console.run("/gamerule epGain 150"));
        assertEquals("Gamerule epGain is currently set to: 150\n", console.run("/gamerule epGain"));
    }

    @Test
    void aNonOperatorsIntegerSetLeavesTheStoredDecimal() {
        Console console = Console.start(Path.of("target/test-run"), 4);
        console.run("/gamerule epGain 2.5");
        // Other joins at level 0, so its integer set fails and the operator's 2.5 must survive it.
        console.join("Other", 0);
        console.run("as Other");
        assertTrue(console.run("/gamerule epGain 5").contains("[error]"));
        console.run("as Player");
        assertTrue(console.run("/gamerule epGain").contains("epGain = 2.5"));
    }
}
