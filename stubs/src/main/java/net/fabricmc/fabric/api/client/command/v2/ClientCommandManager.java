// Stand-in for Fabric API's ClientCommandManager: builders for client commands and the client's command dispatcher,
// which the stand-in console runs `/` lines and `suggest` lines through.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import java.util.stream.Collectors;

public final class ClientCommandManager {
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
    };
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Called when the client starts: a fresh dispatcher filled by ClientCommandRegistrationCallback. */
    public static void rebuildDispatcher() {
        CommandDispatcher<FabricClientCommandSource> d = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(d, null);
        activeDispatcher = d;
    }

    /** Console: runs a command line (no slash) if its first word is a client command; false hands it on. */
    public static boolean runConsoleCommand(String line) {
        if (activeDispatcher.getRoot().getChild(line.split(" ", 2)[0]) == null) return false;
        try {
            activeDispatcher.execute(line, SOURCE);
        } catch (CommandSyntaxException e) {
            System.out.println("[CHAT] " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("[CHAT] An unexpected error occurred trying to execute that command: " + e);
        }
        return true;
    }

    /** Console `suggest <partial command>`: prints the completions of the last token. */
    public static void printSuggestions(String partial) {
        String in = partial.startsWith("/") ? partial.substring(1) : partial;
        activeDispatcher.getCompletionSuggestions(in, SOURCE).thenAccept(s -> System.out.println("Suggestions for '" + partial + "': "
                + s.getList().stream().map(Suggestion::getText).collect(Collectors.joining(", "))));
    }
}
