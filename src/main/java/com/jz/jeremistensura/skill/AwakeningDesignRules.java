/*
 * Validation helpers for an awakening design: the number of selections and the duration, both
 * depending on mastery, plus cleaning of a selection list, a hex colour and a text phrase.
 */
package com.jz.jeremistensura.skill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;

public final class AwakeningDesignRules {
    public static final int DEFAULT_COLOR = 0x77CCFF;
    public static final int MAX_PHRASE_LENGTH = 120;

    public record Selection(String skillId, int mode) {
    }

    private AwakeningDesignRules() {
    }

    public static int capacity(boolean mastered) {
        return mastered ? 4 : 3;
    }

    public static int durationTicks(boolean mastered) {
        return mastered ? 2400 : 1200;
    }

    /**
     * Keeps the input order and stops at capacity. It skips null entries, ids that are malformed
     * or longer than 256 characters, modes outside 0 to 255, and repeated ids, so only the first
     * copy of an id is kept. Because seen.add comes last, rejected entries never mark their id as
     * seen. The returned list is unmodifiable.
     */
    public static List<Selection> sanitize(List<Selection> input, boolean mastered) {
        List<Selection> out = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (Selection entry : input) {
            if (out.size() == capacity(mastered)) break;
            if (entry == null || entry.skillId() == null || entry.skillId().length() > 256
                    || !entry.skillId().matches("[a-z0-9_.-]+:[a-z0-9/._-]+")
                    || entry.mode() < 0 || entry.mode() >= 256 || !seen.add(entry.skillId())) {
                continue;
            }
            out.add(entry);
        }
        return List.copyOf(out);
    }

    public static OptionalInt color(String input) {
        if (input == null) return OptionalInt.empty();
        String s = input.trim();
        if (s.startsWith("#")) s = s.substring(1);
        // Takes exactly six hex digits, so "#77ccff" becomes 0x77CCFF, while three-digit or
        // eight-digit forms return empty.
        if (!s.matches("[a-fA-F0-9]{6}")) return OptionalInt.empty();
        return OptionalInt.of(Integer.parseInt(s, 16));
    }

    public static String phrase(String input) {
        if (input == null) return "";
        // Control characters and § become spaces before trimming.
        String clean = input.replaceAll("[\\p{Cntrl}§]", " ").trim();
        int count = clean.codePointCount(0, clean.length());
        // The cut counts code points, so a surrogate pair is never split at the 120 limit.
        return count <= MAX_PHRASE_LENGTH ? clean : clean.substring(0, clean.offsetByCodePoints(0, MAX_PHRASE_LENGTH));
    }
}
