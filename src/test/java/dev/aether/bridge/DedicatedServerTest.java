package dev.aether.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import dev.aether.bridge.mcp.McpToolRegistry;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** get_surroundings on the dedicated server: before start, with nobody online, and around a joined player. */
class DedicatedServerTest {
    @Test void serverStartingBeforeTheServerIsSet() throws Exception {
        new AetherBridgeServerMod().onInitializeServer();
        String r = McpToolRegistry.invoke("get_surroundings", new JsonObject()).toString();
        assertTrue(r.contains("SERVER_STARTING") && r.contains("\\\"error\\\":true"), r);
    }

    @Test void noPlayersThenScanAroundJoinedPlayer(@TempDir Path dir) throws Exception {
        try (GameProcess game = GameProcess.server(dir)) {
            game.awaitMcp();
            JsonObject r = game.toolResult("get_surroundings", "{}");
            assertEquals("NO_PLAYERS_ONLINE", r.get("status").getAsString());
            assertTrue(r.get("overworld_time").getAsLong() >= 0, r.toString());
            game.sendAndAwait("join Alex", "Alex joined the game");
            game.sendAndAwait("/setblock 2 -60 0 minecraft:oak_log", "[CHAT]");
            r = game.toolResult("get_surroundings", "{\"radius\":3}");
            assertEquals("[0.5,-60.0,0.5]", r.getAsJsonObject("player").get("pos").toString());
            assertTrue(r.get("notable_blocks").toString().contains("minecraft:oak_log"), r.toString());
        }
    }
}
