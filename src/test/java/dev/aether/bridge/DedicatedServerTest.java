/*
 * Exercises the dedicated-server path twice. The first test runs in the test's own JVM, where no
 * server exists yet. The second starts KnotServer as a child process through GameProcess and
 * drives it through console lines and MCP tool calls.
 */
package dev.aether.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import dev.aether.bridge.mcp.McpToolRegistry;
import java.net.ConnectException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dedicated server: its start-up and MCP lifecycle, and get_surroundings before start, with nobody online and around a joined player. */
class DedicatedServerTest {
    @Test void serverStartingBeforeTheServerIsSet() throws Exception {
        new AetherBridgeServerMod().onInitializeServer();
        // get_surroundings runs before any server is set. The escaped quotes show that the tool's
        // error JSON arrives as text inside the result.
        String r = McpToolRegistry.invoke("get_surroundings", new JsonObject()).toString();
        assertTrue(r.contains("SERVER_STARTING") && r.contains("\\\"error\\\":true"), r);
    }

    /** KnotServer runs the main then the server entrypoints with the one common mixin and starts MCP; quit stops it. */
    @Test void startsThenScansNoPlayersThenAroundJoinedPlayer(@TempDir Path dir) throws Exception {
        try (GameProcess game = GameProcess.server(dir)) {
            game.awaitMcp();
            String out = game.outputText();
            // The main entrypoint's log line must come before the server entrypoint's line.
            assertTrue(out.indexOf("Initializing common runtime") < out.indexOf("Registering Dedicated Server MCP"), out);
            assertTrue(out.contains("Mixin: 1 mixins applied: [dev.aether.bridge.mixin.ReloadableResourceManagerMixin]"), out);
            // No agent argument is passed to the child, so the premain system property is never
            // set.
            assertTrue(!game.toolResult("inspect_runtime", "{\"query_type\":\"mods\"}").get("agent_attached").getAsBoolean());
            JsonObject r = game.toolResult("get_surroundings", "{}");
            assertEquals("NO_PLAYERS_ONLINE", r.get("status").getAsString());
            assertTrue(r.get("overworld_time").getAsLong() >= 0, r.toString());
            game.sendAndAwait("join Alex", "Alex joined the game");
            game.sendAndAwait("/setblock 2 -60 0 minecraft:oak_log", "[CHAT]");
            r = game.toolResult("get_surroundings", "{\"radius\":3}");
            // The joined player's position is expected at block centre x 0.5, z 0.5 and y -60.0.
            // The oak log placed at x 2 then lies inside radius 3.
            assertEquals("[0.5,-60.0,0.5]", r.getAsJsonObject("player").get("pos").toString());
            assertTrue(r.get("notable_blocks").toString().contains("minecraft:oak_log"), r.toString());
            game.close();
            // After the explicit close, nothing listens on the port, so the call must fail to
            // connect. The second close from try-with-resources does nothing because the process
            // has already ended.
            assertThrows(ConnectException.class, () -> game.rpc("initialize", new JsonObject()));
        }
    }
}
