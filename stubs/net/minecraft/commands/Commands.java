// Stand-in (stubs/) for Minecraft's Commands: the dispatcher with vanilla /gamerule and /give, and command execution.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = literal("gamerule");
        gamerule.requires(source -> source.hasPermission(2));
        GameRules.visitGameRuleTypes(new GameRules.GameRuleTypeVisitor() {
            @Override public void visitBoolean(GameRules.Key<GameRules.BooleanValue> key, GameRules.Type<GameRules.BooleanValue> type) { addRule(gamerule, key, BoolArgumentType.bool()); }
            @Override public void visitInteger(GameRules.Key<GameRules.IntegerValue> key, GameRules.Type<GameRules.IntegerValue> type) { addRule(gamerule, key, IntegerArgumentType.integer()); }
        });
        dispatcher.register(gamerule);
        // Unlike vanilla, targets names one player and item is a bare id word, so an unknown item
        // fails only when the command runs.
        dispatcher.register(literal("give").requires(source -> source.hasPermission(2))
                .then(argument("targets", EntityArgument.player()).then(argument("item", StringArgumentType.word())
                        .executes(ctx -> give(ctx.getSource(), EntityArgument.getPlayer(ctx, "targets"), StringArgumentType.getString(ctx, "item"), 1))
                        .then(argument("count", IntegerArgumentType.integer(1, 6400))
                                .executes(ctx -> give(ctx.getSource(), EntityArgument.getPlayer(ctx, "targets"), StringArgumentType.getString(ctx, "item"), IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static <T extends GameRules.Value<T>> void addRule(LiteralArgumentBuilder<CommandSourceStack> gamerule, GameRules.Key<T> key, ArgumentType<?> type) {
        gamerule.then(literal(key.getId())
                .executes(ctx -> {
                    T rule = ctx.getSource().getServer().getGameRules().getRule(key);
                    ctx.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is currently set to: " + rule.serialize()), false);
                    return 1;
                })
                .then(argument("value", type).executes(ctx -> {
                    T rule = ctx.getSource().getServer().getGameRules().getRule(key);
                    // The parsed value is turned back into text for deserialize, where vanilla
                    // sets the rule straight from the argument.
                    rule.deserialize(String.valueOf(ctx.getArgument("value", Object.class)));
                    ctx.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId() + " is now set to: " + rule.serialize()), true);
                    return 1;
                })));
    }

    private static int give(CommandSourceStack source, ServerPlayer target, String id, int count) throws CommandSyntaxException {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) throw CommandSyntaxException.of("Unknown item '" + id + "'");
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(key), count);
        target.getInventory().add(stack);
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + key + "] to " + target.getName().getString()), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a typed command: NeoForge's CommandEvent first, then the dispatcher; errors go back to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(line, source);
        CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(parse));
        if (event.isCanceled()) return;
        try {
            dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            // Only syntax errors are reported; vanilla also catches other exceptions and reports a
            // generic failure.
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
