// Stand-in (stubs/) for Minecraft's EntitySelectorParser: the reader over a selector's options and the entity
// predicates the options add.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;

public class EntitySelectorParser {
    private final StringReader reader;
    private final List<Predicate<Entity>> predicates = new ArrayList<>();

    public EntitySelectorParser(StringReader reader, boolean allowSelectors) { this.reader = reader; }

    public StringReader getReader() { return reader; }
    public void addPredicate(Predicate<Entity> predicate) { predicates.add(predicate); }

    public boolean shouldInvertValue() {
        if (!reader.canRead() || reader.peek() != '!') return false;
        reader.skip();
        return true;
    }
}
