package com.jz.jeremistensura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jz.jeremistensura.nebula.CoinArithmetic;
import com.jz.jeremistensura.scenario.ShopPagination;
import com.jz.jeremistensura.skill.AwakeningDesignRules;
import com.jz.jeremistensura.skill.LimiterMath;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class PureRulesTest {
    @Test
    void coinBalancesSaturateAtZeroAndTheMaximum() {
        // The sum saturates at the maximum instead of overflowing: 90 + Long.MAX_VALUE gives 100.
        assertEquals(100, CoinArithmetic.apply(90, Long.MAX_VALUE, 100));
        // Adding Long.MIN_VALUE saturates at 0 instead of wrapping.
        assertEquals(0, CoinArithmetic.apply(10, Long.MIN_VALUE, 100));
        assertEquals(55, CoinArithmetic.apply(50, 5, 100));
        // A balance already above the maximum is clamped to it even when nothing is added.
        assertEquals(100, CoinArithmetic.apply(500, -0, 100));
    }

    @Test
    void limiterSealsAtMostNinetyNinePercent() {
        // Seals above 99 percent are capped at 99, which leaves 0.01. Negative seals count as 0.
        assertEquals(0.01, LimiterMath.remaining(150), 1e-9);
        assertEquals(1.0, LimiterMath.remaining(-5), 1e-9);
        // 1000 with 75 percent sealed leaves a ceiling of 250. A NaN input gives 0.
        assertEquals(250.0, LimiterMath.ceiling(1000, 75), 1e-9);
        assertEquals(0.0, LimiterMath.ceiling(Double.NaN, 10), 1e-9);
        assertEquals(250.0, LimiterMath.clamp(400, 250), 1e-9);
    }

    @Test
    void awakeningDesignAcceptsHexColoursAndCleansPhrases() {
        assertEquals(0x12ABEF, AwakeningDesignRules.color("#12abef").getAsInt());
        // Five hex digits or non-hex characters give an empty result. A leading '#' is accepted.
        assertTrue(AwakeningDesignRules.color("12abe").isEmpty());
        assertTrue(AwakeningDesignRules.color("zzzzzz").isEmpty());
        // Minecraft's formatting-code character becomes a space, and the ends are trimmed.
        assertEquals("a b", AwakeningDesignRules.phrase(" a\u00a7b "));
        assertEquals(AwakeningDesignRules.MAX_PHRASE_LENGTH, AwakeningDesignRules.phrase("x".repeat(500)).length());
        // The duplicate "a:b", the invalid "Bad Id" and "a:e" with index 3 are all dropped. The
        // first occurrence of a duplicate is kept.
        List<AwakeningDesignRules.Selection> picked = AwakeningDesignRules.sanitize(List.of(new AwakeningDesignRules.Selection("a:b", 0),
                new AwakeningDesignRules.Selection("a:b", 1), new AwakeningDesignRules.Selection("Bad Id", 0), new AwakeningDesignRules.Selection("a:c", 1),
                new AwakeningDesignRules.Selection("a:d", 2), new AwakeningDesignRules.Selection("a:e", 3)), false);
        assertEquals(List.of("a:b", "a:c", "a:d"), picked.stream().map(AwakeningDesignRules.Selection::skillId).toList());
    }

    @Test
    void shopPagesClampToTheLastPage() {
        List<Integer> items = IntStream.range(0, 50).boxed().toList();
        // 50 items give 3 pages of 24. Page 9 is clamped to index 2, which holds 48 and 49.
        ShopPagination.Page<Integer> last = ShopPagination.page(items, 9);
        assertEquals(2, last.index());
        assertEquals(3, last.pages());
        assertEquals(List.of(48, 49), last.items());
        // An empty list still has one page.
        assertEquals(1, ShopPagination.page(List.of(), 4).pages());
    }
}
