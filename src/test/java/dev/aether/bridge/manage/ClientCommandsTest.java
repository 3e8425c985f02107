/*
 * Runs the client chat commands against one client in a world. Its mods folder starts with the
 * 1.0.0 sample mod, while a local Modrinth HTTP server over the repo folder also holds 1.1.0. The
 * tests run by name and build on each other: toggled, loaded and hot-loaded states and the updated
 * jar names carry from one test to the next. jar writes a bare mod jar for the reload test, and
 * e_update stops the server to reach the failure path.
 */
package dev.aether.bridge.manage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dev.aether.bridge.GameProcess;
import dev.aether.bridge.SampleMod;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.modrinth.ModrinthStandin;

/** JOBS 14-18: the client chat commands typed in the console of a client in a world (one game, run in order). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientCommandsTest {
    @TempDir
    static Path dir;
    static Path mods, repo;
    static HttpServer modrinth;
    static GameProcess game;
    // ModToggleManager caches its scan of mods/ for 2 s, so the tests wait that long after changing the folder.

    @BeforeAll
    static void start() throws Exception {
        repo = dir.resolve("modrinth");
        SampleMod.build(repo.resolve("samplemod-1.0.0.jar"), "1.0.0");
        SampleMod.build(repo.resolve("samplemod-1.1.0.jar"), "1.1.0");
        mods = Files.createDirectories(dir.resolve("game/mods"));
        // Copied under a plain name, so the update later has to replace samplemod.jar with
        // samplemod-1.1.0.jar.
        Files.copy(repo.resolve("samplemod-1.0.0.jar"), mods.resolve("samplemod.jar"));
        // Port 0 lets the system pick a free port, which is read back for the API property.
        modrinth = ModrinthStandin.start(0, repo);
        game = GameProcess.clientInWorld(dir.resolve("game"), "-Daether.modrinth.api=http://127.0.0.1:" + modrinth.getAddress().getPort() + "/v2");
    }

    @AfterAll
    static void stop() throws Exception {
        game.close();
        modrinth.stop(0);
    }

    /** A jar holding only a fabric.mod.json. */
    static Path jar(Path at, String id) throws Exception {
        // The try block closes the stream, finishing the jar before its path is returned.
        try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(at))) {
            j.putNextEntry(new JarEntry("fabric.mod.json"));
            j.write(("{\"schemaVersion\":1,\"id\":\"" + id + "\",\"version\":\"0.1.0\",\"name\":\"" + id + "\"}").getBytes());
        }
        return at;
    }

    @Test
    void a_list() {
        // At start there is one archive in mods and no dynamic mods.
        game.sendAndAwait("/aether list", "Dynamic Mods: 0 | .minecraft/mods Archives: 1");
        game.awaitOutput("[ON]  Sample Mod (samplemod)");
    }

    @Test
    void b_suggestions() {
        game.sendAndAwait("suggest /aether t", "'/aether t': toggle");
        // suggest prints the completions for a partial command; the second line shows the mod id
        // completed from upper-case input.
        game.sendAndAwait("suggest /aether toggle SA", "'/aether toggle SA': samplemod");
    }

    @Test
    void c_toggle() {
        game.sendAndAwait("/aether toggle samplemod", "Switched OFF 'samplemod'");
        // Switching off renames the jar with a .disabled suffix, and switching on renames it back.
        assertTrue(Files.exists(mods.resolve("samplemod.jar.disabled")));
        game.sendAndAwait("/aether toggle samplemod", "Switched 'samplemod' ON");
        assertTrue(Files.exists(mods.resolve("samplemod.jar")));
        // fabric-api is refused as a core library.
        game.sendAndAwait("/aether toggle fabric-api", "Core / engine library cannot be disabled.");
    }

    @Test
    void d_loadUnloadReload() throws Exception {
        game.sendAndAwait("/aether load samplemod", "Loaded 'samplemod' 1.0.0");
        game.sendAndAwait("/aether unload samplemod", "Unloaded 'samplemod'");
        game.sendAndAwait("/hotreload samplemod", "Reloaded 'samplemod' 1.0.0");
        jar(mods.resolve("extramod.jar"), "extramod");
        // The new jar appears in mods, and waiting past the scan cache lets reload count it as one
        // new jar.
        GameProcess.sleep(2100);
        game.sendAndAwait("/aether reload", "(1 new JARs loaded, 1 dynamic reloaded");
        game.sendAndAwait("/aether list", "[HOTLOADED] extramod v0.1.0");
    }

    @Test
    void e_update() throws Exception {
        game.sendAndAwait("/aether update", "Updated 1 mod(s) via Modrinth");
        // The update replaces samplemod.jar with a jar named after the new version, and the game
        // then runs that version's init.
        assertTrue(Files.exists(mods.resolve("samplemod-1.1.0.jar")));
        assertFalse(Files.exists(mods.resolve("samplemod.jar")));
        game.awaitOutput("samplemod 1.1.0 initialized");
        // Publishing 1.2.0 to the repo folder, then waiting out the cache, allows a single-mod
        // update from 1.1.0.
        SampleMod.build(repo.resolve("samplemod-1.2.0.jar"), "1.2.0");
        GameProcess.sleep(2100);
        game.sendAndAwait("/aether update samplemod", "Updated 'Sample Mod' (1.1.0 -> 1.2.0)!");
        game.sendAndAwait("/aether update", "All mods are already up to date");
        modrinth.stop(0);
        // With the server gone, the bulk update must report failure.
        game.sendAndAwait("/aether update all", "Bulk Modrinth update failed");
    }
}
