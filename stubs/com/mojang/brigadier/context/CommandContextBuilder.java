// Stand-in (stubs/) for Brigadier's CommandContextBuilder: the source and what was parsed so far.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    /**
     * Holds raw parsed values; Brigadier stores ParsedArgument entries carrying each argument's
     * input range.
     */
    final Map<String, Object> arguments = new LinkedHashMap<>();
    Command<S> command;

    public CommandContextBuilder(S source) { this.source = source; }

    public S getSource() { return source; }
    public Map<String, Object> getArguments() { return arguments; }
    public Command<S> getCommand() { return command; }
    public void withCommand(Command<S> command) { this.command = command; }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
        copy.arguments.putAll(arguments);
        copy.command = command;
        return copy;
    }

    public CommandContext<S> build(String input) { return new CommandContext<>(source, input, new LinkedHashMap<>(arguments)); }
}
