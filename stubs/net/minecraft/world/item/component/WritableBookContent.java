// Stand-in (stubs/) for Minecraft's WritableBookContent item component: the pages of a book and quill.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.server.network.Filterable;

public record WritableBookContent(List<Filterable<String>> pages) {
    public static final WritableBookContent EMPTY = new WritableBookContent(List.of());

    public Stream<String> getPages(boolean filtered) { return pages.stream().map(page -> page.get(filtered)); }
}
