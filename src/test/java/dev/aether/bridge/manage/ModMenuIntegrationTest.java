/*
 * Checks the Mod Menu Mods screen with this project's buttons on one client in a world, running
 * the tests in name order. start lays out the same mods folder and Modrinth repo as
 * ClientCommandsTest, and also compiles KEYMOD and packs it as keymod.jar with a client
 * entrypoint. The tests open the menu with key lines, click widgets by index and poll the screen
 * dump with shows until the expected text appears. The state each test leaves, such as the updated
 * sample mod jar and the current selection, is the next test's starting point.
 */
package dev.aether.bridge.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dev.aether.bridge.GameProcess;
import dev.aether.bridge.SampleMod;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import net.fabricmc.api.ClientModInitializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.modrinth.ModrinthStandin;

/** JOBS 28: Mod Menu's Mods screen with the integration's buttons (one game, run in order). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ModMenuIntegrationTest {
    /** A client mod with key binding key.keymod.open (K) that opens its own screen when pressed. */
    private static final String KEYMOD = """
            package keymod;
            import net.minecraft.*;
            public class KeyMod implements net.fabricmc.api.ClientModInitializer {
                public void onInitializeClient() {
                    class_304 k = net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(new class_304("key.keymod.open",
                            class_3675.class_307.field_1668, 75, class_304.class_11900.method_74698(class_2960.method_60655("keymod", "keys"))));
                    net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(c -> { if (k.method_1436()) c.method_1507(new Screen()); });
                }
                public static class Screen extends class_437 { public Screen() { super(class_2561.method_43470("Key Mod")); } }
            }
            """;
    /**
     * Static, so one folder serves start, every test and stop.
     */
    @TempDir
    static Path dir;
    static Path mods;
    static HttpServer modrinth;
    static GameProcess game;

    @BeforeAll
    static void start() throws Exception {
        Path repo = dir.resolve("modrinth");
        SampleMod.build(repo.resolve("samplemod-1.0.0.jar"), "1.0.0");
        SampleMod.build(repo.resolve("samplemod-1.1.0.jar"), "1.1.0");
        mods = Files.createDirectories(dir.resolve("game/mods"));
        Files.copy(repo.resolve("samplemod-1.0.0.jar"), mods.resolve("samplemod.jar"));
        Path src = Files.createDirectories(dir.resolve("src/keymod"));
        Files.writeString(src.resolve("KeyMod.java"), KEYMOD);
        // Without -d, the compiler writes KeyMod.class and KeyMod$Screen.class beside the source,
        // where the loop below reads them. The class path is only the folder or jar holding
        // ClientModInitializer.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-cp",
                Path.of(ClientModInitializer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), src.resolve("KeyMod.java").toString()));
        try (JarOutputStream j = new JarOutputStream(Files.newOutputStream(mods.resolve("keymod.jar")))) {
            j.putNextEntry(new JarEntry("fabric.mod.json"));
            j.write("{\"schemaVersion\":1,\"id\":\"keymod\",\"version\":\"1.0.0\",\"entrypoints\":{\"client\":[\"keymod.KeyMod\"]}}".getBytes());
            // The nested Screen class compiles to its own KeyMod$Screen file, so both class files
            // are packed.
            for (String c : List.of("KeyMod", "KeyMod$Screen")) {
                j.putNextEntry(new JarEntry("keymod/" + c + ".class"));
                j.write(Files.readAllBytes(src.resolve(c + ".class")));
            }
        }
        modrinth = ModrinthStandin.start(0, repo);
        game = GameProcess.clientInWorld(dir.resolve("game"), "-Daether.modrinth.api=http://127.0.0.1:" + modrinth.getAddress().getPort() + "/v2");
    }

    @AfterAll
    static void stop() throws Exception {
        game.close();
        modrinth.stop(0);
    }

    /** Sends line, then types `screen` until the printed screen contains text. */
    static void shows(String line, String text) {
        if (line != null) game.send(line);
        // Polls up to 50 times, 200 ms apart; each poll asks for a fresh dump and waits up to 10 s
        // for its end.
        for (int i = 0; i < 50; i++, GameProcess.sleep(200)) {
            int from = game.mark();
            game.send("screen");
            game.awaitOutput("[SCREEN END]", from, Duration.ofSeconds(10));
            List<String> out = List.of(game.outputText().split("\n"));
            // Only lines after this poll's mark count, so text from an earlier dump can't satisfy
            // the check.
            if (out.subList(from, out.size()).stream().anyMatch(s -> s.contains(text))) return;
        }
        throw new AssertionError("screen never showed " + text);
    }

    static void openModsScreen() {
        game.send("key key.aether.open_menu");
        // Widget 3 of the open menu leads to Mod Menu's screen.
        shows("click 3", "[SCREEN] ModsScreen");
    }

    @Test
    void a_buttonsAndUpdateAll() {
        openModsScreen();
        shows(null, "[WIDGET] 2: No Mod");
        // Before any selection, the mod button reads No Mod, and Update All counts the one mod
        // that has a newer version.
        shows(null, "[WIDGET] 0: ⬆ Update All (1)");
        game.sendAndAwait("select samplemod", "[MODMENU] selected samplemod");
        shows(null, "[WIDGET] 1: ⬆ Update");
        // Update All is widget 0; afterwards it reads Up to Date, and the 1.1.0 jar is in mods.
        shows("click 0", "Updated 1 mod(s)");
        shows(null, "[WIDGET] 0: Up to Date");
        assertTrue(Files.exists(mods.resolve("samplemod-1.1.0.jar")));
    }

    @Test
    void b_toggleAndReload() {
        // Widget 2 toggles the selected mod, still samplemod from the previous test; when it is
        // off, the jar gains .disabled.
        shows("click 2", "Sample Mod [OFF] (samplemod)");
        shows(null, "[TEXT] Switched OFF");
        assertTrue(Files.exists(mods.resolve("samplemod-1.1.0.jar.disabled")));
        shows("click 2", "[WIDGET] 2: Mod: ON");
        assertTrue(Files.exists(mods.resolve("samplemod-1.1.0.jar")));
        // Widget 3 reloads the selected mod.
        shows("click 3", "[TEXT] Reloaded 'samplemod' 1.1.0");
        game.sendAndAwait("select fabric-api", "[MODMENU] selected fabric-api");
        // fabric-api shows a Core label in place of the switch and stays on.
        shows("click 2", "[WIDGET] 2: Core: ON");
    }

    @Test
    void c_keyBindingsAndScreensOfSwitchedOffMod() throws Exception {
        // The key binding starts on key code 75.
        game.sendAndAwait("keys", "key.keymod.open = class_306[type=field_1668, code=75]");
        game.sendAndAwait("select keymod", "[MODMENU] selected keymod");
        shows("click 2", "[WIDGET] 2: Mod: OFF");
        game.send("saveoptions");
        // Switching keymod off sets its binding to code -1 in the game, while options.txt, written
        // by saveoptions, keeps key 75.
        game.sendAndAwait("keys", "key.keymod.open = class_306[type=field_1668, code=-1]");
        assertTrue(Files.readString(dir.resolve("game/options.txt")).contains("key_key.keymod.open:key.keyboard.75"));
        // Pressing the key now opens no screen.
        shows("key key.keymod.open", "[SCREEN] none");
        openModsScreen();
        game.sendAndAwait("select keymod", "[MODMENU] selected keymod");
        shows("click 2", "[WIDGET] 2: Mod: ON");
        game.sendAndAwait("keys", "key.keymod.open = class_306[type=field_1668, code=75]");
        // Switching back on restores code 75, and the key opens the mod's own screen.
        shows("key key.keymod.open", "[SCREEN] Screen \"Key Mod\"");
    }

    @Test
    void d_hotLoadedModAsProxyEntry() throws Exception {
        // Reuses ClientCommandsTest.jar to write a bare mod jar outside mods, then hot-loads it by
        // its full path.
        Path jar = ClientCommandsTest.jar(dir.resolve("extramod.jar"), "extramod");
        game.sendAndAwait("/aether load " + jar, "Loaded 'extramod'");
        openModsScreen();
        // The hot-loaded mod must be listed on the Mods screen.
        shows(null, "extramod (extramod)");
    }
}
