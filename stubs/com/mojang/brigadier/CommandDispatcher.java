// Stand-in (stubs/) for Brigadier's CommandDispatcher: registers, parses, suggests and executes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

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
            // Redirects keep parsing into the same flat context here; Brigadier starts a child
            // context for the redirect target and links it to this one.
            CommandNode<S> target = child.getRedirect() != null ? child.getRedirect() : child;
            ParseResults<S> deeper = parseNode(target, attempt, next);
            // The first child whose remainder parses wins here; Brigadier parses every relevant
            // child and ranks the results.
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
        // Runs the one command directly; Brigadier's execute also follows redirects, forks and
        // result callbacks.
        return parse.getContext().getCommand().run(parse.getContext().build(parse.getReader().getString()));
    }

    public int execute(String command, S source) throws CommandSyntaxException { return execute(parse(command, source)); }

    /** Suggestions for the last word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int cut = input.lastIndexOf(' ') + 1;
        CommandNode<S> node = cut == 0 ? root : lastNode(input.substring(0, cut - 1), source);
        if (node == null) return Suggestions.empty();
        CommandContextBuilder<S> context = cut == 0 ? new CommandContextBuilder<>(source) : parse(input.substring(0, cut - 1), source).getContext();
        SuggestionsBuilder builder = new SuggestionsBuilder(input, cut);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> l && l.getLiteral().startsWith(builder.getRemaining())) builder.suggest(l.getLiteral());
            if (child instanceof ArgumentCommandNode<S, ?> a) {
                try {
                    List<String> found = (a.getCustomSuggestions() != null ? a.getCustomSuggestions().getSuggestions(context.build(input), new SuggestionsBuilder(input, cut))
                            : a.getType().listSuggestions(context.build(input), new SuggestionsBuilder(input, cut))).join().getList();
                    found.forEach(builder::suggest);
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return builder.buildFuture();
    }

    private CommandNode<S> lastNode(String input, S source) {
        CommandNode<S> node = root;
        StringReader reader = new StringReader(input);
        while (reader.canRead()) {
            List<CommandNode<S>> options = relevant(node, reader, source);
            CommandNode<S> matched = null;
            int start = reader.getCursor();
            for (CommandNode<S> child : options) {
                reader.setCursor(start);
                try {
                    if (child instanceof ArgumentCommandNode<S, ?> a) a.getType().parse(reader); else reader.setCursor(start + child.getName().length());
                    if (!reader.canRead() || reader.peek() == ' ') { matched = child; break; }
                } catch (CommandSyntaxException ignored) {
                }
            }
            if (matched == null) return null;
            node = matched.getRedirect() != null ? matched.getRedirect() : matched;
            if (reader.canRead()) reader.skip();
        }
        return node;
    }
}
