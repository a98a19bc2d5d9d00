// Stand-in for the host (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one word of a typed command. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
