// Stand-in for Minecraft's dedicated server main: opens (or creates) the flat world in DIR/world, runs the server
// and reads the console: "join <name>" (a player joins at spawn), "/<command>" and "quit".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public final class Main {
    public static void main(String[] args) throws Exception {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("world");
        MinecraftServer server = new MinecraftServer(dir, "world", class_1937.Store.load(dir)) {};
        server.start();
        System.out.println("[Server] Dedicated server started on world '" + dir + "'");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !"quit".equals(line = in.readLine()); ) {
            if (line == null) Thread.currentThread().join(); // no console: run until the process is ended
            String l = line.trim();
            if (l.startsWith("join ")) {
                server.execute(() -> {
                    class_3222 p = new class_3222(server.method_30002(), l.substring(5).trim());
                    MinecraftServer.applyPlayerData(p, null);
                    server.method_30002().players.add(p);
                    server.method_3760().method_14571().add(p);
                    System.out.println("[Server] " + p.name + " joined the game");
                });
            } else if (l.startsWith("/")) {
                server.runCommand(l);
            } else if (!l.isEmpty()) {
                System.out.println("[Server] Unknown console line: " + l);
            }
        }
        System.out.println("[Server] Stopping the server");
        server.stop();
    }
}
