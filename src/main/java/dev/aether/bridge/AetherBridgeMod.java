/*
 * Sets up the shared side of the bridge: on initialization it registers a placeholder block and
 * its item, initializes the payload router and registers two MCP tools. Each tool handler turns a
 * JSON argument object into a JSON result, either reporting registry contents, mod lists or the
 * log tail, or passing a jar path on to mod toggling or hotloading. At most one local MCP server
 * is kept in a static atomic reference. The start and stop methods are synchronized, so a second
 * start returns the running server and a stop clears the reference so that a later start can
 * create a new one.
 */
package dev.aether.bridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.aether.agent.AetherAgentMain;
import dev.aether.agent.api.AetherRuntimeHooks;
import dev.aether.agent.registry.DynamicRegistryBridge;
import dev.aether.bridge.manage.ModToggleManager;
import dev.aether.bridge.mcp.McpLocalServer;
import dev.aether.bridge.mcp.McpToolRegistry;
import dev.aether.bridge.mcp.TaskScheduler;
import dev.aether.bridge.network.DynamicPayloadRouter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AetherBridgeMod implements ModInitializer {
    public static final String MOD_ID = "aether-bridge";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Holds the running server, or null before any start and after a stop. It is set only after
     * start() succeeds, so a failed bind leaves it null and a later call tries again.
     */
    private static final AtomicReference<McpLocalServer> ACTIVE_MCP_SERVER = new AtomicReference<>();

    // Tombstone placeholder block & item
    public static final class_2960 UNLOADED_BLOCK_ID = class_2960.method_60655("aether", "unloaded_block");
    public static final class_5321<class_2248> UNLOADED_BLOCK_KEY = class_5321.method_29179(class_7924.field_41254, UNLOADED_BLOCK_ID);
    /**
     * The block key and item key share UNLOADED_BLOCK_ID, so the placeholder item sits under the
     * same identifier as the block it places.
     */
    public static final class_5321<class_1792> UNLOADED_ITEM_KEY = class_5321.method_29179(class_7924.field_41197, UNLOADED_BLOCK_ID);

    /**
     * The settings carry UNLOADED_BLOCK_KEY, the same key passed at registration in onInitialize,
     * so the two must change together.
     */
    public static final class_2248 UNLOADED_BLOCK = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5f, 3600000.0f)
            .method_63500(UNLOADED_BLOCK_KEY));

    /**
     * The item's initializer reads UNLOADED_BLOCK, so these static fields must keep this
     * declaration order or the item would wrap null.
     */
    public static final class_1792 UNLOADED_BLOCK_ITEM = new class_1747(UNLOADED_BLOCK, new class_1792.class_1793()
            .method_63685()
            .method_63686(UNLOADED_ITEM_KEY));

    @Override
    public void onInitialize() {
        LOGGER.info("[AetherBridge] Initializing common runtime, Tombstone block, & MCP tool definitions...");
        
        // 1. Register Dynamic Tombstone Placeholders
        class_2378.method_39197(class_7923.field_41175, UNLOADED_BLOCK_KEY, UNLOADED_BLOCK);
        class_2378.method_39197(class_7923.field_41178, UNLOADED_ITEM_KEY, UNLOADED_BLOCK_ITEM);
        
        // 2. Initialize Shared Networking Definitions
        DynamicPayloadRouter.initCommon();
        
        // 3. Register common Model Context Protocol Tools
        registerCommonTools();
    }

    /**
     * Returns the running server if there is one. Otherwise it binds the port from the
     * aether.mcp.port property (default 25585) with the token from aether.mcp.token or a new
     * random one. With neither property set, the first call binds 25585 and logs a 64-character
     * hex token, and a second call returns the same instance. A bind failure is logged and returns
     * null rather than throwing.
     */
    public static synchronized McpLocalServer startMcpServerIfNeeded(TaskScheduler scheduler) {
        McpLocalServer existing = ACTIVE_MCP_SERVER.get();
        if (existing != null) {
            return existing;
        }
        int port = Integer.getInteger("aether.mcp.port", 25585);
        String token = System.getProperty("aether.mcp.token");
        if (token == null || token.isEmpty()) {
            token = generateSessionToken();
            // When the property is unset, the log line is the only place the generated token
            // appears.
            LOGGER.info("[AetherBridge] MCP session token (set -Daether.mcp.token to choose one): {}", token);
        }
        try {
            McpLocalServer server = new McpLocalServer(port, scheduler, token);
            server.start();
            // The server is stored only after both construction and start() succeed, so a server
            // that threw is never published.
            ACTIVE_MCP_SERVER.set(server);
            // Each successful start adds another hook. Repeated stops are harmless because
            // getAndSet(null) hands the server to only one caller.
            Runtime.getRuntime().addShutdownHook(new Thread(AetherBridgeMod::stopMcpServer, "Aether-MCP-Shutdown"));
            return server;
        } catch (IOException e) {
            LOGGER.error("[AetherBridge] Failed to bind MCP server on 127.0.0.1:{}", port, e);
            return null;
        }
    }

    /**
     * 32 random bytes, formatted as lowercase hex, give a 64-character token.
     */
    private static String generateSessionToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * Reached from the shutdown hook and from the server-stopping event. Only the first caller
     * gets a non-null server to stop; later callers do nothing.
     */
    public static synchronized void stopMcpServer() {
        McpLocalServer server = ACTIVE_MCP_SERVER.getAndSet(null);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Tools are registered by name, and each handler receives the raw JSON arguments.
     */
    public static void registerCommonTools() {
        // Register core runtime inspection tool
        McpToolRegistry.register("inspect_runtime", AetherBridgeMod::handleInspectRuntimeCommon);
        
        // Register dynamic jar hotload / enable / disable tool
        McpToolRegistry.register("hotload_mod", AetherBridgeMod::handleHotloadMod);
    }

    /**
     * When absent, query_type defaults to registries and filter to empty; a JSON null filter also
     * counts as empty. The filter is trimmed, lowercased and matched as a substring of lowercased
     * text, so "Stone " matches minecraft:stone. An unknown query_type throws
     * IllegalArgumentException.
     */
    public static JsonObject handleInspectRuntimeCommon(JsonObject args) throws Exception {
        String queryType = args.has("query_type") ? args.get("query_type").getAsString() : "registries";
        String filter = args.has("filter") && !args.get("filter").isJsonNull() 
                ? args.get("filter").getAsString().trim().toLowerCase() : "";

        JsonObject out = new JsonObject();
        out.addProperty("query_type", queryType);
        // Reported as false, instead of failing the query, when the agent cannot be reached.
        out.addProperty("agent_attached", isAgentAttachedSafe());

        switch (queryType) {
            case "registries" -> {
                JsonObject counts = new JsonObject();
                counts.addProperty("blocks", class_7923.field_41175.method_10204());
                counts.addProperty("block_states", class_2248.field_10651.method_10204());
                counts.addProperty("items", class_7923.field_41178.method_10204());
                counts.addProperty("entity_types", class_7923.field_41177.method_10204());
                counts.addProperty("sound_events", class_7923.field_41172.method_10204());
                out.add("counts", counts);

                JsonArray customBlocks = new JsonArray();
                JsonObject customBlockDetails = new JsonObject();
                
                // Lists every non-vanilla entry, plus vanilla entries matching the filter
                for (class_2960 id : class_7923.field_41175.method_10235()) {
                    String s = id.toString();
                    // An empty filter matches nothing, so with no filter only non-vanilla entries
                    // are listed.
                    boolean matchesFilter = !filter.isEmpty() && s.toLowerCase().contains(filter);
                    boolean isNonVanilla = !"minecraft".equals(id.method_12836());
                    // With filter "stone", minecraft:stone is kept by the filter and
                    // somemod:ruby_block is kept as non-vanilla, while minecraft:dirt is skipped.
                    if (!isNonVanilla && !matchesFilter) continue;
                    
                    customBlocks.add(s);
                    class_2248 b = class_7923.field_41175.method_63535(id);
                    JsonObject detail = new JsonObject();
                    detail.addProperty("raw_id", class_7923.field_41175.method_10206(b));
                    detail.addProperty("default_state_id", class_2248.method_9507(b.method_9564()));
                    detail.addProperty("java_class", b.getClass().getName());
                    
                    // Show how it maps back to items
                    class_1792 mappedItem = class_1792.field_8003.getOrDefault(b, class_1802.field_8162);
                    class_2960 mappedItemId = class_7923.field_41178.method_10221(mappedItem);
                    detail.addProperty("by_block_item", mappedItemId != null ? mappedItemId.toString() : "minecraft:air");
                    
                    customBlockDetails.add(s, detail);
                }
                out.add("custom_or_filtered_blocks", customBlocks);
                out.add("custom_block_details", customBlockDetails);

                JsonArray customItems = new JsonArray();
                // Items follow the same vanilla-or-filter rule, but only their ids are collected.
                for (class_2960 id : class_7923.field_41178.method_10235()) {
                    String s = id.toString();
                    boolean matchesFilter = !filter.isEmpty() && s.toLowerCase().contains(filter);
                    boolean isNonVanilla = !"minecraft".equals(id.method_12836());
                    if (!isNonVanilla && !matchesFilter) continue;
                    
                    customItems.add(s);
                }
                out.add("custom_or_filtered_items", customItems);

                // Dynamic Registry Tombstones Status
                JsonObject tombstones = new JsonObject();
                // Any failure from DynamicRegistryBridge, including linkage errors, is swallowed,
                // so tombstone_ids may be empty or only partly filled.
                try {
                    for (Map.Entry<Integer, String> entry : DynamicRegistryBridge.getTombstoneIds().entrySet()) {
                        tombstones.addProperty(String.valueOf(entry.getKey()), entry.getValue());
                    }
                } catch (Throwable ignored) {}
                out.add("tombstone_ids", tombstones);
            }

            // Both names select this branch. Fabric mods are filtered by lowercased id. Dynamic
            // mods are not filtered, and each carries its id under both id and mod_id.
            case "loaded_mods", "mods" -> {
                JsonArray fabricMods = new JsonArray();
                for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                    String id = mod.getMetadata().getId();
                    if (!filter.isEmpty() && !id.toLowerCase().contains(filter)) continue;
                    JsonObject m = new JsonObject();
                    m.addProperty("id", id);
                    m.addProperty("version", mod.getMetadata().getVersion().getFriendlyString());
                    fabricMods.add(m);
                }
                out.add("fabric_mods", fabricMods);

                JsonArray dynamicMods = new JsonArray();
                for (AetherRuntimeHooks.LoadedModSummary dyn : AetherRuntimeHooks.getDynamicMods()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", dyn.modId());
                    d.addProperty("mod_id", dyn.modId());
                    d.addProperty("version", dyn.version());
                    d.addProperty("jar_path", dyn.jarPath());
                    d.addProperty("active", dyn.active());
                    dynamicMods.add(d);
                }
                out.add("dynamic_mods", dynamicMods);
            }

            case "logs" -> {
                // If the file is missing, lines stays an empty array.
                Path latestLog = FabricLoader.getInstance().getGameDir().resolve("logs").resolve("latest.log");
                JsonArray tail = new JsonArray();
                if (Files.exists(latestLog)) {
                    // The whole file is read, but only the last 50 lines are checked, and the
                    // filter applies after that cut. With 120 lines, indices 70 to 119 are
                    // examined, so a filter can return fewer than 50 lines even when older lines
                    // match.
                    List<String> lines = Files.readAllLines(latestLog, StandardCharsets.UTF_8);
                    int start = Math.max(0, lines.size() - 50);
                    for (int i = start; i < lines.size(); i++) {
                        String line = lines.get(i);
                        if (filter.isEmpty() || line.toLowerCase().contains(filter)) {
                            tail.add(line);
                        }
                    }
                }
                out.add("lines", tail);
            }

            default -> throw new IllegalArgumentException("Unsupported query_type: " + queryType);
        }

        return out;
    }

    /**
     * jar_path is required for every action, and action defaults to load. enable and disable, in
     * any case, go to ModToggleManager with jar_path unchanged. Any other action resolves the path
     * and is left to the hotload hook to accept or reject.
     */
    private static JsonObject handleHotloadMod(JsonObject args) throws Exception {
        if (!args.has("jar_path")) {
            throw new IllegalArgumentException("Missing required argument: jar_path");
        }
        String rawPath = args.get("jar_path").getAsString();
        String action = args.has("action") ? args.get("action").getAsString() : "load";

        // Handle simple Mod Enable/Disable Toggle on Fabric
        if ("enable".equalsIgnoreCase(action) || "disable".equalsIgnoreCase(action)) {
            boolean enable = "enable".equalsIgnoreCase(action);
            ModToggleManager.ToggleActionResult toggleRes = 
                    ModToggleManager.setModEnabled(rawPath, enable);
            JsonObject out = new JsonObject();
            out.addProperty("success", toggleRes.success());
            out.addProperty("mod_id", toggleRes.modId());
            // Echoed in lowercase here, whereas the hotload branch echoes the action reported in
            // its result.
            out.addProperty("action", action.toLowerCase());
            out.addProperty("enabled", toggleRes.nowEnabled());
            out.addProperty("message", toggleRes.message());
            return out;
        }

        Path resolved = resolveJarPath(rawPath);
        AetherRuntimeHooks.HotloadResult res = AetherRuntimeHooks.invokeHotload(resolved, action);

        JsonObject out = new JsonObject();
        out.addProperty("success", res.success());
        out.addProperty("mod_id", res.modId());
        out.addProperty("action", res.action());
        out.addProperty("message", res.message());
        out.addProperty("elapsed_ms", res.elapsedMs());
        out.addProperty("resolved_jar_path", resolved.toAbsolutePath().toString());
        // A failed hotload adds error: true; a successful one has no error field at all.
        if (!res.success()) {
            out.addProperty("error", true);
        }
        return out;
    }

    /**
     * Tries the raw path if it is absolute and exists, then resolves it against the game
     * directory, its parent and its grandparent, returning the first that exists. For example,
     * with game dir /p/mod/run, "build/libs/x.jar" checks /p/mod/run/build/libs/x.jar, then
     * /p/mod/build/libs/x.jar, then /p/build/libs/x.jar. If none exists, the raw path is made
     * absolute against the working directory and returned anyway, so the caller can receive a path
     * that does not exist.
     */
    private static Path resolveJarPath(String rawPath) {
        Path direct = Path.of(rawPath);
        if (direct.isAbsolute() && Files.exists(direct)) {
            return direct;
        }

        Path gameDir = FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize();
        Path fromGameDir = gameDir.resolve(rawPath).normalize();
        if (Files.exists(fromGameDir)) return fromGameDir;

        Path moduleDir = gameDir.getParent();
        if (moduleDir != null) {
            Path fromModuleDir = moduleDir.resolve(rawPath).normalize();
            if (Files.exists(fromModuleDir)) return fromModuleDir;

            Path rootDir = moduleDir.getParent();
            if (rootDir != null) {
                Path fromRootDir = rootDir.resolve(rawPath).normalize();
                if (Files.exists(fromRootDir)) return fromRootDir;
            }
        }

        return direct.toAbsolutePath().normalize();
    }

    /**
     * Catching Throwable also covers the agent class being absent or failing to link, which yields
     * false instead of an error for the caller.
     */
    private static boolean isAgentAttachedSafe() {
        try {
            return AetherAgentMain.isAttached();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
