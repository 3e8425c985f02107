/*
 * Runs in a fixed @Order sequence against one client process shared through static fields. Each
 * test relies on the state left by the one before: load, registry sync, unload and reload, then
 * enable and disable. SampleMod builds the jar before the client starts, and the tests drive
 * hotload_mod and inspect_runtime over MCP.
 */
package dev.aether.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** JOBS 12, 13 and inspect_runtime assets: hotload_mod over MCP on a started client with a world. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HotloadTest {
    /**
     * The directory is static so that the jar, the client's game directory and every test share
     * it.
     */
    @TempDir
    static Path dir;
    static GameProcess game;

    @BeforeAll
    static void start() throws Exception {
        SampleMod.build(dir.resolve("samplemod.jar"), "1.0.0");
        game = GameProcess.clientInWorld(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        game.close();
    }

    /**
     * toolResult throws on a JSON-RPC error, so this is used only where the call is expected to
     * reach the tool.
     */
    static JsonObject call(String tool, String args) {
        return game.toolResult(tool, args);
    }

    static JsonObject assets() {
        return call("inspect_runtime", "{\"query_type\":\"assets\",\"filter\":\"samplemod:test_block\"}");
    }

    @Test
    @Order(1)
    void loadMountsAssets() {
        JsonObject r = call("hotload_mod", "{\"jar_path\":\"samplemod.jar\",\"action\":\"load\"}");
        assertTrue(r.get("success").getAsBoolean(), r.toString());
        assertEquals("samplemod", r.get("mod_id").getAsString());
        assertTrue(r.has("elapsed_ms"));
        JsonObject a = assets();
        assertEquals("Test Block", a.get("translated_value").getAsString());
        assertEquals("samplemod:block/test_block", a.get("particle_sprite").getAsString());
        for (String k : new String[] {"has_custom_block_model", "has_item_model", "has_live_sound"}) assertTrue(a.get(k).getAsBoolean(), k);
        // The injected-model and atlas-slot counts only need to show that at least one model and
        // one sprite were added.
        assertTrue(a.get("last_injected_models").getAsInt() >= 1 && a.get("hot_atlas_allocated_slots").getAsInt() >= 1);
        assertTrue(call("inspect_runtime", "{\"query_type\":\"registries\"}").toString().contains("samplemod:test_block"));
        assertTrue(call("inspect_runtime", "{\"query_type\":\"loaded_mods\"}").getAsJsonArray("dynamic_mods").get(0)
                .getAsJsonObject().get("active").getAsBoolean());
    }

    @Test
    @Order(2)
    void registrySyncReachesClient() {
        // Searches from output index 0 with the 60 s default, so a line printed during the first
        // test still counts.
        game.awaitOutput("Received S2C registry sync for 'samplemod' (1 entries)");
    }

    @Test
    @Order(3)
    void unloadTombstonesThenReload() {
        // Unloads by bare mod id, which the runtime resolves by matching the mod id against the
        // path's file name.
        assertTrue(call("hotload_mod", "{\"jar_path\":\"samplemod\",\"action\":\"unload\"}").get("success").getAsBoolean());
        JsonObject a = assets();
        assertFalse(a.get("has_live_sound").getAsBoolean());
        // After unload, the particle sprite falls back to minecraft:missingno.
        assertEquals("minecraft:missingno", a.get("particle_sprite").getAsString());
        assertTrue(call("inspect_runtime", "{}").getAsJsonObject("tombstone_ids").toString().contains("samplemod:test_block"));
        assertTrue(call("inspect_runtime", "{\"query_type\":\"mods\"}").toString().contains("\"active\":false"));
        assertTrue(call("hotload_mod", "{\"jar_path\":\"samplemod.jar\",\"action\":\"reload\"}").get("success").getAsBoolean());
        assertTrue(assets().get("has_live_sound").getAsBoolean());
        // Reloading removes the block's tombstones, so the tombstone map is empty again.
        assertEquals("{}", call("inspect_runtime", "{}").getAsJsonObject("tombstone_ids").toString());
    }

    @Test
    @Order(4)
    void enableDisableAndMistakes() throws Exception {
        Path mods = Files.createDirectories(dir.resolve("mods"));
        // Copies the jar into mods so that disable and enable have a file to rename to and from
        // the ".disabled" name.
        Files.copy(dir.resolve("samplemod.jar"), mods.resolve("samplemod.jar"));
        JsonObject off = call("hotload_mod", "{\"jar_path\":\"samplemod\",\"action\":\"disable\"}");
        assertFalse(off.get("enabled").getAsBoolean());
        assertTrue(Files.exists(mods.resolve("samplemod.jar.disabled")));
        assertTrue(call("hotload_mod", "{\"jar_path\":\"samplemod\",\"action\":\"enable\"}").get("enabled").getAsBoolean());
        assertTrue(Files.exists(mods.resolve("samplemod.jar")));
        assertFalse(call("hotload_mod", "{\"jar_path\":\"fabric-api\",\"action\":\"disable\"}").get("success").getAsBoolean());
        // A call without jar_path is expected to produce an RPC error, not a tool result. That is
        // why this line uses tool instead of call, which would throw.
        assertTrue(game.tool("hotload_mod", "{\"action\":\"disable\"}").has("error"));
        assertFalse(call("hotload_mod", "{\"jar_path\":\"nope.jar\"}").get("success").getAsBoolean());
    }
}
