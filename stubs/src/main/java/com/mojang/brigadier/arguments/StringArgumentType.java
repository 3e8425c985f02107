// Stand-in for Brigadier's StringArgumentType: greedy string argument (the rest of the line) and its getter.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Empty input throws here, whereas Brigadier's greedy string returns an empty string.
        if (!reader.canRead()) throw new CommandSyntaxException("Expected string");
        String s = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return s;
    }
}
