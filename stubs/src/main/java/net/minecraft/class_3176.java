// Stand-in for Minecraft's class_3176 (dedicated server): the flat world under DIR/world, players joining by console
// (`join <name>`), and payloads sent to a player logged decoded.
package net.minecraft;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class class_3176 extends MinecraftServer {
    public class_3176(Path gameDir) throws java.io.IOException {
        super(gameDir.resolve("world"), "world", class_1937.Store.load(gameDir.resolve("world")));
    }

    /** A console line: `join <name>`, else a stand-in server command (/give, /setblock, /summon, /time set). */
    public void console(String line) {
        if (line.startsWith("join ")) join(line.substring(5).trim()); else runCommand(line);
    }

    /** A player joins at spawn (0.5, -60, 0.5). */
    public void join(String name) {
        execute(() -> {
            class_3222 p = new class_3222(overworld, name);
            p.method_5814(0.5, -60, 0.5);
            p.connection = payload -> System.out.println("[Server] " + name + " received payload " + payload.method_56479().comp_2242() + ": " + payload);
            overworld.players.add(p);
            playerManager.method_14571().add(p);
            System.out.println("[Server] " + name + " joined the game");
        });
    }
}
