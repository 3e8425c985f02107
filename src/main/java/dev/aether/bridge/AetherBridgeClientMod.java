package dev.aether.bridge;

import com.google.gson.JsonObject;

import dev.aether.agent.api.AetherRuntimeHooks;
import dev.aether.bridge.actuation.ActionExecutor;
import dev.aether.bridge.actuation.InventoryController;
import dev.aether.bridge.assets.AetherHotAtlas;
import dev.aether.bridge.assets.AetherVirtualPackResources;
import dev.aether.bridge.assets.LiveLanguageOverlay;
import dev.aether.bridge.assets.LiveSoundInjector;
import dev.aether.bridge.assets.TargetedModelInjector;
import dev.aether.bridge.clientmods.AetherClientModules;
import dev.aether.bridge.manage.AetherClientCommands;
import dev.aether.bridge.manage.ModMenuIntegration;
import dev.aether.bridge.mcp.ClientTaskScheduler;
import dev.aether.bridge.mcp.McpToolRegistry;
import dev.aether.bridge.network.AetherDynamicRegistrySyncS2CPacket;
import dev.aether.bridge.perception.SpatialScanner;
import dev.aether.bridge.perception.ViewportCapturer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_10439;
import net.minecraft.class_1087;
import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2477;
import net.minecraft.class_2487;
import net.minecraft.class_2818;
import net.minecraft.class_2852;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_419;
import net.minecraft.class_433;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_746;
import net.minecraft.class_7701;
import net.minecraft.class_7712;
import net.minecraft.class_7923;

/**
 * Client-side binding layer for Agent-Ether MCP.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Client surroundings/vision tools ({@code get_surroundings}).</li>
 *   <li>Movement and mining actions ({@code move_to}, {@code mine_block}) and block placement
 *       ({@code place_block}).</li>
 *   <li>Inventory, crafting, and entity interaction ({@code craft_item},
 *       {@code interact_entity}).</li>
 *   <li>Register {@code AetherRuntimeHooks} listeners for:
 *       <ul>
 *         <li>Asset load/unload → mount or unmount mod resources, translations, models and sounds.</li>
 *         <li>Registry sync → forward the state ids to every player on the integrated server.</li>
 *       </ul>
 *   </li>
 *   <li>QuickPlay auto-create flow: when {@code -Daether.autoWorld} is set and the client is on the
 *       title or disconnected screen, opens the named world or creates a flat test world.</li>
 *   <li>Client-side {@code inspect_runtime} probes.</li>
 * </ul>
 */
public final class AetherBridgeClientMod implements ClientModInitializer {

    private static final String DEFAULT_TEST_WORLD = "AetherTestWorld";

    /** Duration of the last asset injection + quick stats for assets.

     * These are intentionally lightweight so they can be surfaced via the agent-facing

     * {@code inspect_runtime {"query_type":"assets"}} probe after a hot-reload.

     */

    private static volatile long lastAssetInjectMs = -1L;

    /**
     * The three stats are written separately and are not updated as a set. A reader can see model
     * and sound counts from one injection alongside a time from an earlier one.
     */
    private static volatile int lastInjectedModels = 0;

    private static volatile int lastInjectedSounds = 0;

    /**

     * Client task scheduler handed to the MCP server when it starts.

     */

    private final ClientTaskScheduler scheduler = new ClientTaskScheduler();



    /** Ensures QuickPlay auto-world creation fires at most once. */

    private final AtomicBoolean autoWorldProvisioned = new AtomicBoolean(false);



    @Override

    public void onInitializeClient() {

        AetherBridgeMod.LOGGER.info("[AetherBridge] Initializing Client MCP perception & actuation...");



        // 1. Minimal client-side state required by movement/management utilities.

        ActionExecutor.initClient();

        // Client-side chat commands.

        AetherClientCommands.register();

        // ModMenu integration.

        ModMenuIntegration.register();

        // Client-only modules.

        AetherClientModules.init();



        // 2. Register instant Actuation & Perception MCP tools.

        registerClientTools();



        // 3. QuickPlay Auto-Create: fires on a title-screen tick when -Daether.autoWorld is set.

        registerQuickPlayAutoCreateHook();



        // 4. Log dynamic registry S2C sync pushes.

        ClientPlayNetworking.registerGlobalReceiver(AetherDynamicRegistrySyncS2CPacket.TYPE,

                (payload, context) -> AetherBridgeMod.LOGGER.info(

                        "[AetherBridge] Received S2C registry sync for '{}' ({} entries)",

                        payload.modId(), payload.stateIds().size()));



        // 5. Register Agent-Ether Hot Assets, Languages, Models, and Sounds in-process listeners

        AetherRuntimeHooks.registerAssetLoadListener((modId, resources) -> {

            // a) Mount raw stream in Virtual Resource Root Pack

            AetherVirtualPackResources.getInstance().mountModResources(modId, resources);



            // b) Load dynamic translation keys into live Language session dictionary

            LiveLanguageOverlay.loadModTranslations(modId, resources);



            // c) Inject models and sounds on the client thread.

            class_310 mc = class_310.method_1551();

            // Without a client instance, models and sounds are skipped, but the pack mount and
            // translations above have already been applied.
            if (mc != null) {

                Runnable renderTask = () -> {

                    long t0 = System.nanoTime();

                    try {

                        // The counts are stored only as each injector returns. If sound injection
                        // throws, the model count is already new while the time and sound count
                        // keep their earlier values.
                        lastInjectedModels = TargetedModelInjector.injectModModels(mc, modId, resources);

                        lastInjectedSounds = LiveSoundInjector.injectModSounds(mc, modId, resources);

                        // The nanosecond difference is truncated to whole milliseconds, so
                        // 2_500_000 ns is reported as 2 ms. Math.max stops the value from ever
                        // being negative.
                        lastAssetInjectMs = Math.max(0L, (System.nanoTime() - t0) / 1_000_000L);

                        AetherBridgeMod.LOGGER.info(

                                "[AetherBridge] Instant asset injection for '{}' completed in {}ms " +

                                        "(models={}, sounds={}, reloadResources=false)",

                                modId, lastAssetInjectMs, lastInjectedModels, lastInjectedSounds);

                    } catch (Exception e) {

                        // The error is logged and not rethrown, so the asset load listener's
                        // caller never sees it.
                        AetherBridgeMod.LOGGER.error(

                                "[AetherBridge] Instant asset injection failed for '{}'", modId, e);

                    }

                };



                // When the check passes, the task runs inline. Otherwise it is handed to the
                // client's executor, so the injectors always run on the client thread.
                if (mc.method_18854()) {

                    renderTask.run();

                } else {

                    mc.execute(renderTask);

                }

            }

        });



        // The pack and translations are unmounted at once on the calling thread, but sounds and
        // models may be removed later on the client thread. For a moment the mod's models can
        // outlive its resources.
        AetherRuntimeHooks.registerAssetUnloadListener(modId -> {

            AetherVirtualPackResources.getInstance().unmountModResources(modId);

            LiveLanguageOverlay.unloadModTranslations(modId);



            class_310 mc = class_310.method_1551();

            if (mc != null) {

                // Sounds are purged before the models are replaced with tombstones. Unlike the
                // load task, there is no try/catch here, so a failure propagates to whoever runs
                // the task.
                Runnable unloadRenderTask = () -> {

                    // a) Purge mod sounds from cache

                    LiveSoundInjector.unloadModSounds(mc, modId);



                    // b) Replace the mod's models with tombstone models.

                    TargetedModelInjector.applyTombstoneModels(mc, modId);

                };



                if (mc.method_18854()) {

                    unloadRenderTask.run();

                } else {

                    mc.execute(unloadRenderTask);

                }

            }

        });

        // Nothing is sent unless this client hosts an integrated server. One packet instance is
        // built and sent to every player on it.
        AetherRuntimeHooks.registerRegistrySyncListener((modId, stateIds) -> {

            class_1132 integrated = class_310.method_1551().method_1576();

            if (integrated != null) {

                AetherDynamicRegistrySyncS2CPacket pkt = new AetherDynamicRegistrySyncS2CPacket(modId, stateIds);

                for (class_3222 player : integrated.method_3760().method_14571()) {

                    ServerPlayNetworking.send(player, pkt);

                }

            }

        });

        // 6. Client boot hooks — start MCP server after the client loop begins.

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {

            // Never auto-pause when focus is lost.

            if (client.field_1690 != null) {

                client.field_1690.field_1837 = false;

                client.field_1690.field_41785 = false;

            }

            // Initialize instant-hot atlas where supported by capabilities.

            AetherHotAtlas.getInstance().ensureInitialized(client);

            // Instant translation refresh when vanilla language map reloads.

            LiveLanguageOverlay.ensureInstalled();

            // Runs last in this callback, after the atlas and the language overlay have been set
            // up.
            AetherBridgeMod.startMcpServerIfNeeded(scheduler);

        });



        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> AetherBridgeMod.stopMcpServer());

    }



    // ── QuickPlay Auto-Create Hook ───────────────────────────────────────────────────────────────



    /**

     * Fires once when {@code -Daether.autoWorld} is set.

     *

     * <p>Detection order:

     * <ol>

     *   <li>If a world with the given name already exists → open it.</li>

     *   <li>If it does NOT exist → create a flat test world with a fixed seed and enter it.</li>

     * </ol>

     */

    private void registerQuickPlayAutoCreateHook() {

        ClientTickEvents.END_CLIENT_TICK.register(client -> {

            // The property is read on every tick. A value that is missing, empty or only
            // whitespace disables the hook, and surrounding spaces are trimmed from the world
            // name.
            String targetWorld = System.getProperty("aether.autoWorld", "").trim();

            // Once the world has been opened or created, the hook does nothing for the rest of the
            // session.
            if (targetWorld.isEmpty() || autoWorldProvisioned.get()) return;

            // Only fire when no overlay, world or integrated server is active.

            if (client.method_18506() != null || client.field_1687 != null || client.method_1576() != null) return;

            // Only fire on the title screen or the disconnected screen.

            boolean shouldAutoEnter = client.field_1755 instanceof class_442

                    || client.field_1755 instanceof class_419;

            if (!shouldAutoEnter) return;

            // compareAndSet allows only one attempt even if several ticks pass the checks above.
            // The flag is set before the open or create call, so a failed attempt is never retried
            // this session.
            if (autoWorldProvisioned.compareAndSet(false, true)) {

                // Open the world if it exists, otherwise create it

                if (client.method_1586().method_230(targetWorld)) {

                    AetherBridgeMod.LOGGER.info("[AetherBridge] Opening existing singleplayer world '{}'...", targetWorld);

                    client.method_41735().method_57784(targetWorld, () -> {});

                } else {

                    AetherBridgeMod.LOGGER.info("[AetherBridge] Auto-creating flat test world '{}'...", targetWorld);

                    class_1940 settings = new class_1940(targetWorld, class_1934.field_9215, false,

                            class_1267.field_5801, true, new class_1928(class_7701.field_40183),

                            class_7712.field_40260);

                    // A fixed seed makes every freshly created test world identical across runs.
                    class_5285 worldOptions = new class_5285(20261118L, false, false);

                    client.method_41735().method_41895(targetWorld, settings, worldOptions,

                            class_5317::method_64225, new class_442());

                }

            }

        });

    }



    // ── Client-path tools ────────────────────────────────────────────────────



    /**

     * Registers all client-side MCP tools.

     */

    private void registerClientTools() {



        // ── get_surroundings: instant perception ─────────────────────────────

        McpToolRegistry.registerAsync("get_surroundings", args -> {

            class_310 client = class_310.method_1551();

            class_746 player = client.field_1724;



            // Outside a world, the reply names the open screen's class, or "none" when no screen
            // is open.
            if (player == null || client.field_1687 == null) {

                JsonObject notInWorld = new JsonObject();

                notInWorld.addProperty("status", "NOT_IN_WORLD");

                notInWorld.addProperty("screen", client.field_1755 != null

                        ? client.field_1755.getClass().getSimpleName() : "none");

                return CompletableFuture.completedFuture(notInWorld);

            }



            // Close the pause menu before scanning.

            if (client.field_1755 instanceof class_433) {

                client.method_1507(null);

            }



            // Radius defaults to 8 and is passed on unchanged. A non-numeric value throws.
            int radius = args.has("radius") ? args.get("radius").getAsInt() : 8;

            // Vision is off unless include_vision is present and true.
            boolean includeVision = args.has("include_vision")

                    && args.get("include_vision").getAsBoolean();



            JsonObject spatial = SpatialScanner.scanPlayerSurroundings(client.field_1687, player, radius);



            if (!includeVision) {

                return CompletableFuture.completedFuture(spatial);

            }



            // Vision Capture path:

            // Return a future that merges spatial JSON + base64 JPEG.

            return ViewportCapturer.captureBase64Jpeg(client)

                    .thenApply(base64Jpeg -> {

                        // The same spatial object is filled in and returned on both paths. The
                        // scan is therefore always present, with either the image or a
                        // vision_warning added.
                        spatial.addProperty("_viewport_jpeg_base64", base64Jpeg);

                        return spatial;

                    })

                    .exceptionally(ex -> {

                        spatial.addProperty("vision_warning", "Viewport capture failed: " + ex.getMessage());

                        return spatial;

                    });

        });



        // ── move_to: autonomous navigation ─────────────

        McpToolRegistry.registerAsync("move_to", args -> {

            // x, y and z are required. A missing key makes get() return null and the call fails.
            double x = args.get("x").getAsDouble();

            double y = args.get("y").getAsDouble();

            double z = args.get("z").getAsDouble();

            // Sprinting is off unless sprint is given and true.
            boolean sprint = args.has("sprint") && args.get("sprint").getAsBoolean();

            return ActionExecutor.startMoveTo(class_310.method_1551(), x, y, z, sprint);

        });



        // ── mine_block: autonomous block mining ───────────────────────────────

        McpToolRegistry.registerAsync("mine_block", args -> {

            int x = args.get("x").getAsInt();

            int y = args.get("y").getAsInt();

            int z = args.get("z").getAsInt();

            return ActionExecutor.startMineBlock(class_310.method_1551(), x, y, z);

        });



        // ── place_block: place a block item on a face ────────────────────────────────────────────────────────────────

        // Args: { "x":int, "y":int, "z":int, "item_id":string, "face":string (optional) }

        McpToolRegistry.register("place_block", args -> {

            int x = args.get("x").getAsInt();

            int y = args.get("y").getAsInt();

            int z = args.get("z").getAsInt();

            String itemId = args.get("item_id").getAsString();

            // A missing face and an explicit JSON null both become null.
            String face   = args.has("face") && !args.get("face").isJsonNull()

                    ? args.get("face").getAsString() : null;

            return InventoryController.placeBlock(class_310.method_1551(), x, y, z, itemId, face);

        });



        // ── interact_entity ──────────────────────────────────────────────────────────────────────────────────────────────────────────────────



        McpToolRegistry.register("interact_entity", args -> {

            String uuid   = args.get("entity_uuid").getAsString();

            String action = args.get("action").getAsString();

            return InventoryController.interactEntity(class_310.method_1551(), uuid, action);

        });



        // ── craft_item ────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────



        McpToolRegistry.register("craft_item", args -> {

            String recipeId = args.get("recipe_id").getAsString();

            // count defaults to 1 and is not range-checked here.
            int    count    = args.has("count") ? args.get("count").getAsInt() : 1;

            return InventoryController.craftItem(class_310.method_1551(), recipeId, count);

        });



        // ── inspect_runtime ───────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────

        // Extends the common probes with client-side-only queries:

        //   * "jump_probe" — zeroes velocity, jumps and reports the vertical velocity.

        //   * "place_and_save_chunk" / "save_chunk_check" — chunk NBT checks on the integrated server.

        //   * "assets"  — asset injection stats + translation, model and sound probes.

        McpToolRegistry.register("inspect_runtime", args -> {

            // Without query_type, the request falls through to the common handler as "registries".
            String queryType = args.has("query_type") ? args.get("query_type").getAsString() : "registries";

            class_310 mc = class_310.method_1551();



            if ("jump_probe".equals(queryType)) {

                // Zero the velocity, jump, and report the resulting vertical velocity.

                JsonObject out = new JsonObject();

                class_746 player = mc.field_1724;

                if (player == null) {

                    out.addProperty("error", true);

                    out.addProperty("message", "No client player");

                    return out;

                }

                // Velocity is zeroed first so the reported vertical velocity comes from the jump
                // alone. It is read straight after the jump, before any tick moves the player.
                player.method_18800(0.0, 0.0, 0.0);

                player.method_6043();

                out.addProperty("query_type", "jump_probe");

                // Rounded to three decimals, so 0.4199998 becomes 0.42. player_y keeps two
                // decimals, so 64.0625 becomes 64.06.
                out.addProperty("jump_vy", Math.round(player.method_18798().field_1351 * 1000.0) / 1000.0);

                out.addProperty("player_y", Math.round(player.method_23318() * 100.0) / 100.0);

                return out;

            }



            // Server-side chunk NBT validation probes, run on the integrated server thread.

            if ("place_and_save_chunk".equals(queryType) || "save_chunk_check".equals(queryType)) {

                JsonObject out = new JsonObject();

                class_1132 integrated = mc.method_1576();

                class_746 clientPlayer = mc.field_1724;

                if (integrated != null && clientPlayer != null) {

                    // Both chunk probes default to the same block id when filter is absent or JSON
                    // null.
                    String blockIdStr = args.has("filter") && !args.get("filter").isJsonNull()

                            ? args.get("filter").getAsString() : "samplemod:test_block";

                    // A null parse result skips placement, but the chunk is still serialized and
                    // saved.
                    class_2960 blockId = class_2960.method_12829(blockIdStr);

                    // The target is two blocks along +x from the player's block position, at the
                    // same y.
                    class_2338 targetPos = new class_2338(

                            clientPlayer.method_31477() + 2, clientPlayer.method_31478(), clientPlayer.method_31479());



                    CompletableFuture<JsonObject> serverFuture = new CompletableFuture<>();

                    integrated.execute(() -> {

                        try {

                            class_3218 overworld = integrated.method_30002();



                            // Only place_and_save_chunk writes a block, and only when the id
                            // parsed and is registered. save_chunk_check just serializes and saves
                            // the chunk as it is.
                            if ("place_and_save_chunk".equals(queryType) && blockId != null && class_7923.field_41175.method_10250(blockId)) {

                                class_2248 b = class_7923.field_41175.method_63535(blockId);

                                overworld.method_8652(targetPos, b.method_9564(), 3);

                            }



                            class_2818 chunk = overworld.method_8500(targetPos);

                            // The chunk is serialized before the save call, so the NBT reflects
                            // the block placed just above.
                            class_2487 chunkNbt = class_2852.method_61793(overworld, chunk).method_12410();



                            boolean savedOk = integrated.method_39218(false, true, true);

                            String nbtDump = chunkNbt.toString();

                            

                            JsonObject res = new JsonObject();

                            res.addProperty("query_type", queryType);

                            res.addProperty("saved_everything_ok", savedOk);

                            // This is a plain substring test on the whole NBT text. With the
                            // default filter, it is true if "samplemod:test_block" appears
                            // anywhere in the chunk dump.
                            res.addProperty("nbt_preserves_id", nbtDump.contains(blockIdStr));

                            res.addProperty("block_at_pos", class_7923.field_41175.method_10221(overworld.method_8320(targetPos).method_26204()).toString());

                            res.addProperty("block_java_class", overworld.method_8320(targetPos).method_26204().getClass().getName());

                            serverFuture.complete(res);

                        } catch (Throwable t) {

                            // Catching Throwable guarantees the future is always completed,
                            // because the calling thread waits on it with get(); an escaped error
                            // would leave that wait unfinished.
                            serverFuture.completeExceptionally(t);

                        }

                    });

                    // Blocks this handler until the server task finishes; a failure thrown inside
                    // the task reaches the caller wrapped in an ExecutionException.
                    return serverFuture.get();

                } else {

                    out.addProperty("error", true);

                    out.addProperty("message", "No singleplayer server/player");

                    return out;

                }

            }



            // Every other query type, including the default "registries", goes to the common
            // handler.
            if (!"assets".equals(queryType)) {

                // Delegate to common handler for the remaining query types.

                return AetherBridgeMod.handleInspectRuntimeCommon(args);

            }



            // Client-only: lightweight asset injection validation probe.

            // Shows structural markers (not claims) about what was just assimilated:

            // - duration + per-category counts

            // - vanilla translation key probe

            // - whether a given block model is no longer the missing model

            // - whether a dynamic sound id is known to the sound manager

            JsonObject out = new JsonObject();

            out.addProperty("query_type", "assets");

            // -1 means no injection has completed since startup.
            out.addProperty("last_asset_inject_ms", lastAssetInjectMs);

            out.addProperty("last_injected_models", lastInjectedModels);

            out.addProperty("last_injected_sounds", lastInjectedSounds);

            out.addProperty("hot_atlas_allocated_slots", AetherHotAtlas.getInstance().getAllocatedSlotCount());



            String filterId = args.has("filter") && !args.get("filter").isJsonNull()

                    ? args.get("filter").getAsString() : "samplemod:test_block";

            class_2960 id = class_2960.method_12829(filterId);

            // When the filter does not parse, only the stats fields above are returned.
            if (id != null) {

                // For "samplemod:test_block" this gives "block.samplemod.test_block".
                String langKey = "block." + id.method_12836() + "." + id.method_12832();

                out.addProperty("translation_key", langKey);

                out.addProperty("translated_value", class_2477.method_10517().method_48307(langKey));



                // Block model + particle sprite validation

                if (class_7923.field_41175.method_10250(id)) {

                    class_2248 b = class_7923.field_41175.method_63535(id);

                    class_1087 model = mc.method_1554().method_4743().method_3335(b.method_9564());

                    class_1087 missing = mc.method_1554().method_68046();

                    // The model counts as custom only if one exists and is not the same instance
                    // as the missing model.
                    boolean isCustom = (model != null && model != missing);

                    out.addProperty("has_custom_block_model", isCustom);

                    // The particle sprite is reported even when the model is the missing model.
                    if (model != null) {

                        class_2960 spriteId = model.method_68511().method_45851().method_45816();

                        out.addProperty("particle_sprite", spriteId.toString());

                    }

                }



                // Item model validation

                class_10439 itemModel = mc.method_1554().method_65746(id);

                out.addProperty("has_item_model", itemModel != null);



                // Live sounds validation

                class_2960 soundId = class_2960.method_60655(

                        id.method_12836(), "block." + id.method_12832() + ".chime");

                // The sound id is derived from the filter id, so "samplemod:test_block" is checked
                // as "samplemod:block.test_block.chime".
                out.addProperty("has_live_sound", mc.method_1483().method_4869(soundId) != null);

            }



            return out;

        });

    }

}
