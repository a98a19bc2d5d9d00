// Stand-in for the host (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public CommandNode<S> build() {
        // Gives a plain node with a null type, while Brigadier gives a LiteralCommandNode.
        return build(new CommandNode<>(literal, null, requirement, command));
    }
}
