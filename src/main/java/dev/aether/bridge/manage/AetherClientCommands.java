/*
 * Registers client-side chat commands that hot-reload, load, unload, toggle, update and list mods,
 * and reports each outcome to the player as a tagged chat line. register() hooks the client
 * command registration event and builds two trees there: a standalone hotreload command and an
 * aether command with subcommands. Each executor delegates to ModToggleManager, AetherRuntimeHooks
 * or ModrinthUpdater, picks a chat color from the returned success flag and returns 1 or 0 as the
 * Brigadier result. All messages go through sendPrefixed, and quoted arguments produced by the
 * shared suggestion provider are unquoted by stripQuotes before use.
 */
package dev.aether.bridge.manage;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.aether.agent.api.AetherRuntimeHooks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class AetherClientCommands {
    /**
     * Offers every mod id or jar name whose lowercase form starts with the lowercased text typed
     * so far, so matching ignores case. Candidates containing a space are suggested wrapped in
     * double quotes, which stripQuotes removes again once the command runs.
     */
    private static final SuggestionProvider<FabricClientCommandSource> MOD_SUGGESTIONS = (context, builder) -> {
        String remaining = builder.getRemaining().toLowerCase();
        for (String candidate : ModToggleManager.suggestModIdsAndJars()) {
            if (candidate.toLowerCase().startsWith(remaining)) {
                if (candidate.contains(" ")) {
                    builder.suggest("\"" + candidate + "\"");
                } else {
                    builder.suggest(candidate);
                }
            }
        }
        return builder.buildFuture();
    };

    private AetherClientCommands() {
    }

    /**
     * The command trees are added only inside the registration callback, so this must be called
     * before the client fires that event. Every argument uses greedyString, letting a target
     * contain spaces. Where a command is run bare, an empty string is passed to mean no target.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Register parallel standalone hotreload alias
            dispatcher.register(
                    ClientCommandManager.literal("hotreload")
                            .executes(ctx -> executeReload(ctx.getSource(), ""))
                            .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                                    .suggests(MOD_SUGGESTIONS)
                                    .executes(ctx -> executeReload(ctx.getSource(), stripQuotes(StringArgumentType.getString(ctx, "target"))))
                            )
            );

            // Register primary namespaced command tree
            dispatcher.register(
                    ClientCommandManager.literal("aether")
                            .then(ClientCommandManager.literal("reload")
                                    .executes(ctx -> executeReload(ctx.getSource(), ""))
                                    .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                                            .suggests(MOD_SUGGESTIONS)
                                            .executes(ctx -> executeReload(ctx.getSource(), stripQuotes(StringArgumentType.getString(ctx, "target"))))
                                    )
                            )
                            .then(ClientCommandManager.literal("load")
                                    .then(ClientCommandManager.argument("target", StringArgumentType.greedyString())
                                            .suggests(MOD_SUGGESTIONS)
                                            .executes(ctx -> executeLoad(ctx.getSource(), stripQuotes(StringArgumentType.getString(ctx, "target"))))
                                    )
                            )
                            .then(ClientCommandManager.literal("unload")
                                    .then(ClientCommandManager.argument("modId", StringArgumentType.greedyString())
                                            .suggests(MOD_SUGGESTIONS)
                                            .executes(ctx -> executeUnload(ctx.getSource(), stripQuotes(StringArgumentType.getString(ctx, "modId"))))
                                    )
                            )
                            .then(ClientCommandManager.literal("toggle")
                                    .then(ClientCommandManager.argument("modId", StringArgumentType.greedyString())
                                            .suggests(MOD_SUGGESTIONS)
                                            .executes(ctx -> executeToggle(ctx.getSource(), stripQuotes(StringArgumentType.getString(ctx, "modId"))))
                                    )
                            )
                            .then(ClientCommandManager.literal("update")
                                    .executes(ctx -> executeUpdate(ctx.getSource(), ""))
                                    .then(ClientCommandManager.argument("modId", StringArgumentType.greedyString())
                                            .suggests(MOD_SUGGESTIONS)
                                            .executes(ctx -> executeUpdate(ctx.getSource(), stripQuotes(StringArgumentType.getString(ctx, "modId"))))
                                    )
                            )
                            .then(ClientCommandManager.literal("list")
                                    .executes(ctx -> executeList(ctx.getSource()))
                            )
            );
        });
    }

    /**
     * The target is handed unchanged to hotReloadByTarget, including the empty string from the
     * bare form. Any exception is caught and reported in chat, and the command then returns 0.
     */
    private static int executeReload(FabricClientCommandSource source, String target) {
        try {
            AetherRuntimeHooks.HotloadResult res = ModToggleManager.hotReloadByTarget(target);
            sendPrefixed(source, res.success() ? class_124.field_1060 : class_124.field_1061, res.message());
            return res.success() ? 1 : 0;
        } catch (Exception e) {
            sendPrefixed(source, class_124.field_1061, "Hot-reload failed: " + e.getMessage());
            return 0;
        }
    }

    private static int executeLoad(FabricClientCommandSource source, String target) {
        try {
            Map<String, ModToggleManager.DiscoveredModJar> disk = ModToggleManager.scanModsFolder();
            Path path;
            // The path is resolved in three tries. A key in the scanned mods-folder map gives that
            // jar's current path. Otherwise the target is taken as a file name in the mods
            // directory, with .jar appended when missing, so foo becomes foo.jar there.
            if (disk.containsKey(target)) {
                path = disk.get(target).currentPath();
            } else {
                path = ModToggleManager.getModsDirectory().resolve(target.endsWith(".jar") ? target : target + ".jar");
            }
            // If neither lookup names an existing file, the raw text is used as a path as typed,
            // letting a player load a jar from elsewhere. This last path is passed on without
            // checking whether it exists.
            if (!Files.exists(path)) {
                path = Path.of(target);
            }
            AetherRuntimeHooks.HotloadResult res = AetherRuntimeHooks.invokeHotload(path, "load");
            sendPrefixed(source, res.success() ? class_124.field_1060 : class_124.field_1061, res.message());
            return res.success() ? 1 : 0;
        } catch (Exception e) {
            sendPrefixed(source, class_124.field_1061, "Hot-load failed: " + e.getMessage());
            return 0;
        }
    }

    private static int executeUnload(FabricClientCommandSource source, String modId) {
        try {
            // The mod id is wrapped in a Path only because invokeHotload takes one. Unlike
            // executeLoad, no mods-folder lookup is made first. A successful unload is shown in a
            // different color than a successful load or reload.
            AetherRuntimeHooks.HotloadResult res = AetherRuntimeHooks.invokeHotload(Path.of(modId), "unload");
            sendPrefixed(source, res.success() ? class_124.field_1054 : class_124.field_1061, res.message());
            return res.success() ? 1 : 0;
        } catch (Exception e) {
            sendPrefixed(source, class_124.field_1061, "Unload failed: " + e.getMessage());
            return 0;
        }
    }

    private static int executeToggle(FabricClientCommandSource source, String modId) {
        // Reads the current enabled state and requests the opposite, so two toggles in a row
        // restore the starting state.
        boolean currentlyOn = ModToggleManager.isModEnabled(modId);
        ModToggleManager.ToggleActionResult res = ModToggleManager.setModEnabled(modId, !currentlyOn);
        sendPrefixed(source, res.success() ? class_124.field_1075 : class_124.field_1061, res.message());
        return res.success() ? 1 : 0;
    }

    private static int executeUpdate(FabricClientCommandSource source, String targetModId) {
        sendPrefixed(source, class_124.field_1054, "Checking Modrinth for MC " + ModrinthUpdater.detectRunningMinecraftVersion() + " updates...");
        // A null or blank argument, or all in any letter case, updates every mod. Any other text
        // is treated as a single mod id.
        if (targetModId == null || targetModId.isBlank() || "all".equalsIgnoreCase(targetModId)) {
            ModrinthUpdater.updateAllModsAsync().thenAccept(res -> {
                // The message is passed to the client instance's execute method so it is sent
                // through that executor rather than on whichever thread completed the future.
                class_310.method_1551().execute(() -> {
                    sendPrefixed(source, res.success() ? class_124.field_1060 : class_124.field_1061, res.message());
                });
            });
        } else {
            ModrinthUpdater.updateSingleModAsync(targetModId).thenAccept(res -> {
                class_310.method_1551().execute(() -> {
                    sendPrefixed(source, res.success() ? class_124.field_1060 : class_124.field_1061, res.message());
                });
            });
        }
        // Returns 1 as soon as the asynchronous request is started, so the command result only
        // says the check began, not whether any update succeeded.
        return 1;
    }

    private static int executeList(FabricClientCommandSource source) {
        List<AetherRuntimeHooks.LoadedModSummary> dyn = AetherRuntimeHooks.getDynamicMods();
        Map<String, ModToggleManager.DiscoveredModJar> disk = ModToggleManager.scanModsFolder();
        // The header counts every scanned jar. Protected core mods are skipped in the per-jar
        // lines below, so fewer jars can be listed than the header reports.
        sendPrefixed(source, class_124.field_1075, "Dynamic Mods: " + dyn.size() + " | .minecraft/mods Archives: " + disk.size());
        for (AetherRuntimeHooks.LoadedModSummary d : dyn) {
            source.sendFeedback(class_2561.method_43470("  [HOTLOADED] ").method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43470(d.modId() + " v" + d.version()).method_27692(class_124.field_1068)));
        }
        // Each jar's ON or OFF state is read separately from ModToggleManager and colored to
        // match, followed by its display name and mod id.
        for (ModToggleManager.DiscoveredModJar dm : disk.values()) {
            if (ModToggleManager.isProtectedCoreMod(dm.modId())) {
                continue;
            }
            boolean on = ModToggleManager.isModEnabled(dm.modId());
            source.sendFeedback(class_2561.method_43470(on ? "  [ON]  " : "  [OFF] ").method_27692(on ? class_124.field_1060 : class_124.field_1061)
                    .method_10852(class_2561.method_43470(dm.name() + " (" + dm.modId() + ")").method_27692(class_124.field_1080)));
        }
        return 1;
    }

    /**
     * Each part of the message is built as its own styled text: the [Aether] tag keeps one fixed
     * style, and only the text appended after it takes the caller's color.
     */
    private static void sendPrefixed(FabricClientCommandSource source, class_124 color, String text) {
        source.sendFeedback(class_2561.method_43470("[Aether] ").method_27695(class_124.field_1076, class_124.field_1067)
                .method_10852(class_2561.method_43470(text).method_27692(color)));
    }

    /**
     * Removes exactly one pair of surrounding double quotes, matching how MOD_SUGGESTIONS quotes
     * names with spaces, so a quoted My Mod.jar becomes My Mod.jar. Null, a single lone quote and
     * text quoted on only one side are returned unchanged, and inner quotes are kept.
     */
    private static String stripQuotes(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
