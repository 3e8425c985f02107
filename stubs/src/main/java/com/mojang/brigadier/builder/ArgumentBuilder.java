// Stand-in for Brigadier's ArgumentBuilder: children and command of a node under construction.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Brigadier's builder, this one has no requires, redirect or fork setters.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final List<CommandNode<S>> arguments = new ArrayList<>();
    protected Command<S> command;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected CommandNode<S> withChildren(CommandNode<S> node) {
        arguments.forEach(node::addChild);
        return node;
    }
}
