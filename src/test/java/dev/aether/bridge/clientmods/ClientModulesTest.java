/*
 * Drives the client modules by sending console lines to one client in a world, then reads back the
 * screen dump and the saved config file. The PER_CLASS lifecycle lets start and stop be instance
 * methods that keep dir and game in fields. MethodName ordering runs the tests by their letter
 * prefixes against the same game. screen is the main probe: it sends the lines, marks the output
 * position, asks for a dump and returns the output lines from the mark to the dump's end. num
 * pulls one number out of that text with a regex.
 */
package dev.aether.bridge.clientmods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aether.bridge.GameProcess;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The client modules (JOBS 19-26) in one started client, driven by console lines. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientModulesTest {
    Path dir;
    GameProcess game;

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        this.dir = dir;
        game = GameProcess.clientInWorld(dir);
    }

    @AfterAll
    void stop() throws Exception {
        game.close();
    }

    /** Sends the lines, then prints the screen and returns what it printed. */
    String screen(String... lines) {
        for (String l : lines) game.send(l);
        // Marked after the lines are sent and just before screen, so only output from this point
        // on is returned.
        int from = game.mark();
        game.send("screen");
        int end = game.awaitOutput("[SCREEN END]", from, Duration.ofSeconds(30));
        // from and end are line indexes into the split output text.
        return String.join("\n", Arrays.copyOfRange(game.outputText().split("\n"), from, end));
    }

    static double num(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex + " in " + text);
        // The number must be capture group 1 of the regex.
        return Double.parseDouble(m.group(1));
    }

    String config() throws Exception {
        return Files.readString(dir.resolve("config/aether-client-mods.json"));
    }

    @Test
    void a_hudTextsFollowTheirTiles() throws Exception {
        String s = screen();
        // At start, the FPS text shows and the keystroke SPACE text doesn't.
        assertTrue(s.matches("(?s).*\\[TEXT] FPS \\d.*") && !s.contains("[TEXT] SPACE"), s);
        assertTrue(screen("key key.aether.open_menu").contains("[SCREEN] AetherClientMenuScreen"));
        // After these menu clicks the two texts swap, and the saved config records keystrokes on
        // and HUD off.
        s = screen("click 11", "click 9", "click 4");
        assertTrue(s.contains("[TEXT] SPACE") && !s.matches("(?s).*\\[TEXT] FPS \\d.*"), s);
        assertTrue(config().contains("\"keystrokesEnabled\": true") && config().contains("\"hudEnabled\": false"));
    }

    @Test
    void b_exposureNeonFullbrightReset() throws Exception {
        String s = screen("key key.aether.open_menu", "click 1", "slide 5 0.75", "click 13");
        // The slider and button leave gamma at 1.00 and apply the second neon effect, and both
        // values are saved to the config.
        assertTrue(s.contains("gamma=1.00") && s.contains("post effect aether-bridge:neon_2 applied"), s);
        assertTrue(config().contains("\"exposure\": 0.5") && config().contains("\"neonLevel\": 2"));
        s = screen("click 16");
        // Fullbright raises gamma to 15.00 with ambient 1.00; a second click restores 1.00 and
        // 0.00.
        assertTrue(s.contains("gamma=15.00 ambient=1.00") && s.contains("Fullbright: ON"), s);
        assertTrue(screen("click 16").contains("gamma=1.00 ambient=0.00"));
        s = screen("click 17", "click 4");
        // After click 17 and click 4, gamma is 0.50 and no post effect is reported.
        assertTrue(s.contains("gamma=0.50") && !s.contains("post effect"), s);
    }

    @Test
    void c_waypointAddListHideDelete() {
        // Adds a waypoint named Home, closes the menus, then holds back for a second; after
        // release, the HUD shows a Home label.
        String s = screen("key key.aether.add_waypoint", "type 0 Home", "click 3", "click 9", "hold key.back");
        assertTrue(s.contains("[SCREEN] none"), s);
        GameProcess.sleep(1000);
        assertTrue(screen("release key.back").contains("[TEXT] Home ["));
        s = screen("key key.aether.open_menu", "click 2");
        assertTrue(s.contains("[WIDGET] 6: Shown") && s.contains("[TEXT] Home\n"), s);
        // Hiding the waypoint removes its HUD label, and deleting it empties the list.
        s = screen("click 6");
        assertTrue(s.contains("[WIDGET] 6: Hidden") && !s.contains("Home ["), s);
        assertTrue(screen("click 7").contains("No waypoints in this world yet"));
        assertTrue(screen("click 3").contains("[SCREEN] ModsScreen"));
        assertTrue(screen("key key.aether.open_menu", "click 4").contains("[SCREEN] none"));
    }

    @Test
    void d_freecamMovesCameraNotPlayer() {
        // Freecam turned on while walking: once forward is let go, the player stands still.
        game.send("hold key.forward");
        GameProcess.sleep(300);
        game.sendAndAwait("key key.aether.freecam", "[CHAT] Aether Freecam: ON");
        // z0 is the player's z once forward is released, taken from the pos= field.
        double z0 = num(screen("release key.forward"), "pos=[^,]+,[^,]+,([-\\d.]+)");
        game.send("hold key.forward");
        GameProcess.sleep(1000);
        String s = screen("release key.forward", "turn 300 0");
        // A second of walking forward in freecam must leave the player's z within 0.001 of z0
        // while the camera's z moves more than 5 past it; the player's own yaw stays 0 after the
        // turn.
        assertEquals(z0, num(s, "pos=[^,]+,[^,]+,([-\\d.]+)"), 0.001, s);
        assertTrue(num(s, "camera=[^,]+,[^,]+,([-\\d.]+)") > z0 + 5 && s.contains(" yaw=45.0 pitch=0.0 gamma"), s);
        assertEquals(0, num(s, "PLAYER.*yaw=([-\\d.]+)"), s);
        game.sendAndAwait("key key.aether.freecam", "[CHAT] Aether Freecam: OFF");
    }

    @Test
    void e_zoomEasesFovAndBack() {
        game.send("hold key.aether.zoom");
        GameProcess.sleep(1000);
        // Held zoom eases the field of view to 70 × 0.28 = 19.6, within 0.5; when released, it
        // returns to 70.
        assertEquals(70 * 0.28, num(screen(), "fov=([\\d.]+)"), 0.5);
        game.send("release key.aether.zoom");
        GameProcess.sleep(1000);
        assertEquals(70, num(screen(), "fov=([\\d.]+)"), 0.01);
        game.send("key key.aether.open_menu");
        game.send("click 8");
        game.send("click 4");
        game.send("hold key.aether.zoom");
        GameProcess.sleep(500);
        // After click 8 in the menu, holding zoom leaves the field of view at 70.
        assertEquals(70, num(screen("release key.aether.zoom"), "fov=([\\d.]+)"), 0.01);
    }

    @Test
    void f_toggleSprint() {
        assertTrue(screen("hold key.forward").contains("sprinting=false"));
        game.send("release key.forward");
        String s = screen("key key.aether.open_menu", "click 10", "click 4", "hold key.forward");
        // With toggle sprint on, holding forward reports sprinting=true; s is printed only if the
        // check fails.
        assertTrue(screen().contains("sprinting=true"), s);
        game.send("release key.forward");
    }
}
