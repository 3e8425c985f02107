/*
 * Checks which source serves a resource before, during and after a hot load. The 1.0.0 jar sits in
 * mods at start, and the 2.0.0 jar kept outside mods is hot-loaded and then unloaded by mod id.
 */
package dev.aether.bridge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JOBS 27: a hot-loaded mod's resources are served before the same resources of the mods found at start. */
class VirtualPackTest {
    @Test
    void hotLoadedResourcesServedFirst(@TempDir Path dir) throws Exception {
        SampleMod.build(Files.createDirectories(dir.resolve("mods")).resolve("samplemod.jar"), "1.0.0");
        SampleMod.build(dir.resolve("samplemod-2.jar"), "2.0.0");
        try (GameProcess game = GameProcess.clientInWorld(dir)) {
            String line = "resource samplemod:lang/en_us.json";
            // Before any hot load, the language file comes from the mod found at start.
            game.sendAndAwait(line, "[RESOURCE] samplemod:lang/en_us.json from mod assets");
            assertTrue(game.toolResult("hotload_mod", "{\"jar_path\":\"samplemod-2.jar\"}").get("success").getAsBoolean());
            game.sendAndAwait(line, "[RESOURCE] samplemod:lang/en_us.json from aether-virtual-pack");
            // Unloading by the mod id samplemod must hand the resource back to the start-up mod.
            game.toolResult("hotload_mod", "{\"jar_path\":\"samplemod\",\"action\":\"unload\"}");
            game.sendAndAwait(line, "[RESOURCE] samplemod:lang/en_us.json from mod assets");
        }
    }
}
