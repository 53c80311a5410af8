// Stand-in (stubs/) for Minecraft's EntitySelectorOptions: the named options of an entity selector (register is
// made public by NeoForge's access transformer).
package net.minecraft.commands.arguments.selector.options;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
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

    public static Modifier get(EntitySelectorParser parser, String id, int cursor) throws CommandSyntaxException {
        Option option = OPTIONS.get(id);
        if (option == null || !option.canUse().test(parser)) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown option '" + id + "'")).create();
        return option.modifier();
    }
}
