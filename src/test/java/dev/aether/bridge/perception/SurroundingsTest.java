/*
 * Drives a game client through the bridge's tools and checks what get_surroundings and two
 * inspect_runtime chunk probes report. The three tests run in @Order and share one temp directory:
 * the second creates a world there, places blocks and saves a chunk, and the third reopens that
 * world and expects the same blocks, so it depends on the second having run first.
 */
package dev.aether.bridge.perception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import dev.aether.bridge.GameProcess;
import java.nio.file.Path;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** get_surroundings outside and inside the QuickPlay flat world; the chunk probes; the saved world reopened. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SurroundingsTest {
    /**
     * Static so that the second and third tests use the same world folder.
     */
    @TempDir static Path dir;

    @Test @Order(1) void notInWorldOnTitleScreen() throws Exception {
        // A subdirectory of its own keeps this client, which never joins a world, out of the world
        // folder the later tests use.
        try (GameProcess game = GameProcess.client(dir.resolve("title"))) {
            game.awaitMcp();
            JsonObject r = game.toolResult("get_surroundings", "{}");
            assertEquals("NOT_IN_WORLD", r.get("status").getAsString());
            assertEquals("class_442", r.get("screen").getAsString());
        }
    }

    @Test @Order(2) void scanFindsLogLavaStoneFloorAndPickaxe() throws Exception {
        try (GameProcess game = GameProcess.clientInWorld(dir)) {
            // Each command waits for a chat line, so the blocks are in place before the scan. The
            // offsets asserted below mean the player stands at 0,-60,0: for example, the log at
            // -2,-60,0 is expected at rel [-2,0,0].
            game.sendAndAwait("/setblock -2 -60 0 minecraft:oak_log", "[CHAT]");
            game.sendAndAwait("/setblock -3 -61 0 minecraft:lava", "[CHAT]");
            for (int x = 1; x <= 3; x++) for (int z = 2; z <= 4; z++) game.sendAndAwait("/setblock " + x + " -61 " + z + " minecraft:stone", "[CHAT]");
            game.sendAndAwait("/give minecraft:iron_pickaxe", "[CHAT]");
            JsonObject r = game.toolResult("get_surroundings", "{\"radius\":4}");
            assertTrue(r.get("notable_blocks").toString().contains("{\"id\":\"minecraft:oak_log\",\"rel\":[-2,0,0]}"), r.toString());
            // There is no closing brace, so a hazard entry may carry more fields after rel.
            assertTrue(r.get("hazards").toString().contains("{\"type\":\"lava\",\"rel\":[-3,-1,0]"), r.toString());
            // The nine stone blocks are expected as one entry: the id, then the low and high
            // corners, so 1,-61,2 becomes [1,-1,2].
            assertTrue(r.get("surfaces").toString().contains("[\"minecraft:stone\",[1,-1,2],[3,-1,4]]"), r.toString());
            assertTrue(r.getAsJsonObject("player").get("hotbar").toString().contains("iron_pickaxe"), r.toString());
            r = game.toolResult("inspect_runtime", "{\"query_type\":\"place_and_save_chunk\",\"filter\":\"minecraft:stone\"}");
            assertEquals("minecraft:stone", r.get("block_at_pos").getAsString());
            assertTrue(r.get("nbt_preserves_id").getAsBoolean() && r.get("saved_everything_ok").getAsBoolean(), r.toString());
        }
    }

    @Test @Order(3) void reopenedWorldKeepsWhatWasSaved() throws Exception {
        try (GameProcess game = GameProcess.clientInWorld(dir)) {
            // Shows that the world saved by the previous test was loaded, not a new one.
            game.awaitOutput("Opening existing singleplayer world");
            JsonObject r = game.toolResult("inspect_runtime", "{\"query_type\":\"save_chunk_check\",\"filter\":\"minecraft:stone\"}");
            assertEquals("minecraft:stone", r.get("block_at_pos").getAsString(), r.toString());
            assertTrue(game.toolResult("get_surroundings", "{\"radius\":4}").toString().contains("minecraft:oak_log"));
        }
    }
}
