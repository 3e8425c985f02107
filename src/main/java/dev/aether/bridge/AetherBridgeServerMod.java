/*
 * On a dedicated server, registers a surroundings tool, forwards registry sync events from the
 * agent to every online player, and ties the local MCP server to the server lifecycle. The
 * scheduler's server reference is the shared state. It is set on start and cleared on stop, and
 * the tool and the sync listener both check it for null before acting.
 */
package dev.aether.bridge;

import com.google.gson.JsonObject;

import dev.aether.agent.api.AetherRuntimeHooks;
import dev.aether.bridge.mcp.McpToolRegistry;
import dev.aether.bridge.mcp.ServerTaskScheduler;
import dev.aether.bridge.network.AetherDynamicRegistrySyncS2CPacket;
import dev.aether.bridge.perception.SpatialScanner;

import java.util.List;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class AetherBridgeServerMod implements DedicatedServerModInitializer {
    /**
     * One scheduler per initializer; the same instance is handed to the MCP server when it starts.
     */
    private final ServerTaskScheduler scheduler = new ServerTaskScheduler();

    @Override
    public void onInitializeServer() {
        AetherBridgeMod.LOGGER.info("[AetherBridge] Registering Dedicated Server MCP scheduler...");

        // Register dynamic server-only environment perception
        McpToolRegistry.register("get_surroundings", args -> {
            // Null before SERVER_STARTED and after SERVER_STOPPING; in that case an error status
            // is returned instead of throwing.
            MinecraftServer server = scheduler.getServer();
            if (server == null) {
                JsonObject err = new JsonObject();
                err.addProperty("status", "SERVER_STARTING");
                err.addProperty("error", true);
                return err;
            }

            // radius defaults to 8 and is passed to the scanner without a range check.
            int radius = args.has("radius") ? args.get("radius").getAsInt() : 8;
            List<class_3222> players = server.method_3760().method_14571();
            if (players.isEmpty()) {
                JsonObject info = new JsonObject();
                info.addProperty("status", "NO_PLAYERS_ONLINE");
                info.addProperty("overworld_time", server.method_30002().method_8532());
                info.addProperty("online_players", 0);
                return info;
            }

            // Only the first player in the list is scanned, even when several are online.
            class_3222 first = players.get(0);
            return SpatialScanner.scanPlayerSurroundings(first.method_51469(), first, radius);
        });

        // Bind listening for registry sync updates inside the Java Agent and triggering server-to-client sync packets
        AetherRuntimeHooks.registerRegistrySyncListener((modId, newStateIds) -> {
            // Sync events that arrive while no server is set are dropped, not queued.
            MinecraftServer server = scheduler.getServer();
            if (server != null) {
                AetherDynamicRegistrySyncS2CPacket pkt = new AetherDynamicRegistrySyncS2CPacket(modId, newStateIds);
                for (class_3222 player : server.method_3760().method_14571()) {
                    ServerPlayNetworking.send(player, pkt);
                }
            }
        });

        // Bind lifecycle to shutdown/start MCP server
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The server is set before the MCP server starts, so the very first tool call already
            // sees it.
            scheduler.setServer(server);
            AetherBridgeMod.startMcpServerIfNeeded(scheduler);
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Shutdown mirrors startup: the MCP server stops before the scheduler loses its server
            // reference.
            AetherBridgeMod.stopMcpServer();
            scheduler.setServer(null);
        });
    }
}
