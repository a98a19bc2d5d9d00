// Stand-in for the host (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(String word) throws CommandSyntaxException {
        // Takes a whole word, while Brigadier reads from a StringReader, where a quoted "true"
        // also parses.
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        throw new CommandSyntaxException("Invalid boolean, expected true or false but found '" + word + "'");
    }
}
