// Stand-in (stubs/) for Brigadier's CommandNode: children by name, merged when registered twice.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;

    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public abstract String getName();

    public Command<S> getCommand() { return command; }
    public CommandNode<S> getRedirect() { return redirect; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /**
     * Nothing stops a root node from being added as a child here, which Brigadier rejects with an
     * exception; Brigadier also keeps literal and argument children in separate maps.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }
}
