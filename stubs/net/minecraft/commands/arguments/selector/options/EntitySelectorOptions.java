// Stand-in (stubs/) for Minecraft's EntitySelectorOptions: the named options of an entity selector (register is
// made public by NeoForge's access transformer).
package net.minecraft.commands.arguments.selector.options;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.network.chat.Component;

public class EntitySelectorOptions {
    public interface Modifier {
        void handle(EntitySelectorParser parser) throws CommandSyntaxException;
    }

    private record Option(Modifier modifier, Predicate<EntitySelectorParser> canUse, Component description) {}

    private static final Map<String, Option> OPTIONS = new HashMap<>();

    public static void register(String id, Modifier handler, Predicate<EntitySelectorParser> predicate, Component description) {
        OPTIONS.put(id, new Option(handler, predicate, description));
    }
}
