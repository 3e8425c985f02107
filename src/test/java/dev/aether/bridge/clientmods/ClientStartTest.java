package dev.aether.bridge.clientmods;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.aether.bridge.GameProcess;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's own start-up: title screen, CLIENT_STARTED (MCP up), console lines, quit (CLIENT_STOPPING). */
class ClientStartTest {
    @Test
    void startsOnTitleScreenAndQuits(@TempDir Path dir) throws Exception {
        GameProcess game = GameProcess.client(dir);
        game.awaitMcp();
        game.sendAndAwait("screen", "[SCREEN] class_442");
        assertTrue(game.toolResult("get_surroundings", "{}").toString().contains("class_442"));
        game.sendAndAwait("nonsense", "[CONSOLE] unknown line: nonsense");
        game.send("quit");
        for (int i = 0; i < 100 && game.isAlive(); i++) GameProcess.sleep(100);
        assertFalse(game.isAlive());
        assertThrows(Exception.class, () -> game.post("{}", GameProcess.TOKEN));
    }
}
