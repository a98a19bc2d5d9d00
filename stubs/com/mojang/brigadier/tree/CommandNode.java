// Stand-in for the host (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

/** A literal word (type null) or an argument, with who may use it, what it runs and what may follow. */
public final class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<?> getType() {
        return type;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Command<S> getCommand() {
        return command;
    }

    public Iterable<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds the node, or merges it into the child of the same name. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        existing.requirement = node.requirement;
        node.children.values().forEach(existing::addChild);
    }
}
