/*
 * Splits a list into pages of PAGE_SIZE items and clamps the requested page, so any index returns
 * a valid page with an unmodifiable item list.
 */
package com.jz.jeremistensura.scenario;

import java.util.List;

public final class ShopPagination {
    public static final int PAGE_SIZE = 24;

    private ShopPagination() {
    }

    public static <T> Page<T> page(List<T> source, int requestedPage) {
        // For 50 items this gives (49 / 24) + 1 = 3 pages; an empty list still counts as one page
        // whose page 0 has no items.
        int pages = source.isEmpty() ? 1 : ((source.size() - 1) / PAGE_SIZE) + 1;
        int page = Math.max(0, Math.min(pages - 1, requestedPage));
        int from = page * PAGE_SIZE;
        int to = from + Math.min(PAGE_SIZE, source.size() - from);
        return new Page<>(page, pages, source.size(), List.copyOf(source.subList(from, to)));
    }

    public record Page<T>(int index, int pages, int total, List<T> items) {
    }
}
