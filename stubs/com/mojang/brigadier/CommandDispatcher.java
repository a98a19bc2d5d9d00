// Stand-in for the host (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** Parses a typed line word by word along the command tree and runs the command it ends on. */
public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.strip();
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : line.isEmpty() ? new String[0] : line.split(" +")) {
            node = next(node, word, source, arguments);
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + line + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> next(CommandNode<S> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException argumentError = null;
        // A word goes to the first usable child, in insertion order, that accepts it, so an
        // argument added before a matching literal wins; brigadier picks the matching literal
        // alone.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.getType() == null) {
                if (child.getName().equals(word)) {
                    return child;
                }
                continue;
            }
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException exception) {
                argumentError = exception;
            }
        }
        if (argumentError != null) {
            throw argumentError;
        }
        throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + word + "<--[HERE]");
    }
}
