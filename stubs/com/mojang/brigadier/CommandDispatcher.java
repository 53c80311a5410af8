// Stand-in (stubs/) for Brigadier's CommandDispatcher: registers, parses, suggests and executes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        ParseResults<S> best = parseNode(root, reader, new CommandContextBuilder<>(source));
        return best != null ? best : new ParseResults<>(new CommandContextBuilder<>(source), reader, CommandSyntaxException.of("Unknown or incomplete command"));
    }

    private ParseResults<S> parseNode(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        int start = reader.getCursor();
        ParseResults<S> furthest = null;
        for (CommandNode<S> child : relevant(node, reader, context.getSource())) {
            StringReader attempt = new StringReader(reader.getString());
            attempt.setCursor(start);
            CommandContextBuilder<S> next = context.copy();
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) next.getArguments().put(argument.getName(), argument.getType().parse(attempt));
                else attempt.setCursor(start + child.getName().length());
                if (attempt.canRead() && attempt.peek() != ' ') throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                furthest = further(furthest, new ParseResults<>(next, attempt, e));
                continue;
            }
            next.withCommand(child.getCommand());
            if (!attempt.canRead()) return new ParseResults<>(next, attempt, child.getCommand() == null ? CommandSyntaxException.of("Unknown or incomplete command") : null);
            attempt.skip();
            CommandNode<S> target = child.getRedirect() != null ? child.getRedirect() : child;
            ParseResults<S> deeper = parseNode(target, attempt, next);
            if (deeper.error() == null) return deeper;
            furthest = further(furthest, deeper);
        }
        return furthest != null ? furthest : new ParseResults<>(context, reader, CommandSyntaxException.of(
                node == root ? "Unknown or incomplete command" : "Incorrect argument for command"));
    }

    private ParseResults<S> further(ParseResults<S> a, ParseResults<S> b) { return a == null || b.getReader().getCursor() > a.getReader().getCursor() ? b : a; }

    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader, S source) {
        String word = reader.getRemaining().split(" ", -1)[0];
        List<CommandNode<S>> out = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) return List.of(literal);
        for (CommandNode<S> child : node.getChildren()) if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) out.add(child);
        return out;
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.error() != null) throw parse.error();
        return parse.getContext().getCommand().run(parse.getContext().build(parse.getReader().getString()));
    }
}
