// Stand-in for Brigadier's CommandDispatcher: a command tree that parses and runs input and computes suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the command the whole input names (without the leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = find(root, input, 0, args);
        // This stub gives one message for every failure, whereas Brigadier reports an unknown
        // command and a bad argument with distinct errors.
        if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** The executable node that consumes the input to its end; literals are tried before arguments, in order. */
    private CommandNode<S> find(CommandNode<S> node, String in, int pos, Map<String, Object> args) {
        for (CommandNode<S> child : node.getChildren()) {
            StringReader r = new StringReader(in, pos);
            Object value = child.parse(r);
            if (value == null || r.canRead() && in.charAt(r.getCursor()) != ' ') continue;
            Map<String, Object> sub = new HashMap<>(args);
            if (!child.isLiteral()) sub.put(child.getName(), value);
            // Nodes here carry no redirect or requirement, so neither is followed as Brigadier
            // would.
            CommandNode<S> found = r.canRead() ? find(child, in, r.getCursor() + 1, sub) : child.getCommand() != null ? child : null;
            if (found != null) {
                args.putAll(sub);
                return found;
            }
        }
        return null;
    }

    /** Completions for the last (partly typed) token of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's own method takes the ParseResults from parse(), not raw input and a source.
        List<CompletableFuture<Suggestions>> out = new ArrayList<>();
        suggest(root, input, 0, new HashMap<>(), source, out);
        return CompletableFuture.allOf(out.toArray(CompletableFuture[]::new))
                .thenApply(v -> Suggestions.merge(out.stream().map(CompletableFuture::join).toList()));
    }

    private void suggest(CommandNode<S> node, String in, int pos, Map<String, Object> args, S source, List<CompletableFuture<Suggestions>> out) {
        for (CommandNode<S> child : node.getChildren()) {
            StringReader r = new StringReader(in, pos);
            Object value = child.parse(r);
            if (value != null && r.canRead() && in.charAt(r.getCursor()) == ' ') {
                Map<String, Object> sub = new HashMap<>(args);
                if (!child.isLiteral()) sub.put(child.getName(), value);
                suggest(child, in, r.getCursor() + 1, sub, source, out);
                continue;
            }
            SuggestionsBuilder b = new SuggestionsBuilder(in, pos);
            try {
                // An argument node without a provider offers nothing here, whereas Brigadier falls
                // back to the argument type's own suggestions.
                if (child.isLiteral() && child.getName().startsWith(b.getRemaining().toLowerCase())) out.add(b.suggest(child.getName()).buildFuture());
                else if (!child.isLiteral() && child.getCustomSuggestions() != null) out.add(child.getCustomSuggestions().getSuggestions(new CommandContext<>(source, args), b));
            } catch (CommandSyntaxException ignored) {
            }
        }
    }
}
