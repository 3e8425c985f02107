// Stand-in for the keyboard, mouse and chat of the client: reads console lines from standard input and runs them on the client thread, one a tick.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.terraformersmc.modmenu.gui.ModsScreen;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_765;

/**
 * Input here arrives as text lines on standard input and is queued to the client, where the game
 * client takes keyboard and mouse input from its window and chat screen.
 */
public final class Console {
    private Console() {
    }

    public static void start(class_310 client) {
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    String l = line.trim();
                    if (!l.isEmpty()) client.consoleLines.add(() -> handle(client, l));
                }
            } catch (Exception ignored) {
            }
        }, "console");
        t.setDaemon(true);
        t.start();
    }

    static void handle(class_310 c, String line) {
        try {
            if (line.startsWith("/")) {
                command(c, line.substring(1));
                return;
            }
            String[] p = line.split(" ", 3);
            String arg = p.length > 1 ? line.substring(p[0].length() + 1).trim() : "";
            switch (p[0]) {
                case "key" -> {
                    class_304 k = binding(arg);
                    k.press();
                    c.execute(() -> k.method_23481(false));
                }
                case "hold" -> binding(arg).method_23481(true);
                case "release" -> binding(arg).method_23481(false);
                case "turn" -> c.field_1724.method_5872(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
                case "screen" -> printScreen(c);
                case "click" -> widget(c, p[1], class_339.class).click();
                case "type" -> widget(c, p[1], class_342.class).method_1852(p.length > 2 ? p[2] : "");
                case "slide" -> widget(c, p[1], class_357.class).slide(Double.parseDouble(p[2]));
                case "quit" -> c.method_1592();
                case "suggest" -> ClientCommandManager.printSuggestions(arg);
                case "select" -> ModsScreen.select(c.field_1755, arg);
                case "keys" -> {
                    for (class_304 k : c.field_1690.field_1839) System.out.println("[KEY] " + k.method_1431() + " = " + k.field_1655);
                }
                case "resource" -> c.resourceManager.print(arg);
                case "saveoptions" -> c.field_1690.method_1640();
                // Other line kinds (e.g. suggest, select) are added here by their owners.
                default -> System.out.println("[CONSOLE] unknown line: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("[CONSOLE] " + line + ": " + e);
        }
    }

    /** A chat command: client commands first (Fabric API's dispatcher), then the stand-in server commands. */
    private static void command(class_310 c, String cmd) {
        if (ClientCommandManager.runConsoleCommand(cmd)) return;
        if (c.method_1576() != null) { c.method_1576().runCommand(cmd); return; }
        System.out.println("[CHAT] Unknown or incomplete command: /" + cmd);
    }

    private static class_304 binding(String name) {
        class_304 k = class_304.ALL.get(name);
        if (k == null) throw new IllegalArgumentException("no key binding " + name);
        return k;
    }

    private static <T> T widget(class_310 c, String n, Class<T> type) {
        if (c.field_1755 == null) throw new IllegalStateException("no screen open");
        class_339 w = c.field_1755.field_22791.get(Integer.parseInt(n));
        if (!type.isInstance(w)) throw new IllegalArgumentException("widget " + n + " is not a " + type.getSimpleName());
        return type.cast(w);
    }

    /** The open screen, its widgets, what the last frame did and the text it drew. */
    private static void printScreen(class_310 c) {
        class_437 s = c.field_1755;
        System.out.println("[SCREEN] " + (s == null ? "none" : s.getClass().getSimpleName() + " \"" + s.method_25440().getString() + "\""));
        if (s != null) {
            for (int i = 0; i < s.field_22791.size(); i++) {
                System.out.println("[WIDGET] " + i + ": " + s.field_22791.get(i).label());
            }
        }
        class_746 pl = c.field_1724;
        if (pl != null) {
            class_4184 cam = c.field_1773.method_19418();
            class_765 light = c.field_1773.method_22974();
            System.out.printf("[FRAME] fov=%.2f camera=%.2f,%.2f,%.2f yaw=%.1f pitch=%.1f gamma=%.2f ambient=%.2f%n",
                    c.field_1773.lastFov, cam.method_71156().field_1352, cam.method_71156().field_1351, cam.method_71156().field_1350,
                    cam.method_19330(), cam.method_19329(), light.gamma, light.ambient);
            System.out.printf("[PLAYER] pos=%.2f,%.2f,%.2f yaw=%.1f pitch=%.1f sprinting=%s%n", pl.method_23317(), pl.method_23318(),
                    pl.method_23321(), pl.method_36454(), pl.method_36455(), pl.method_5624());
        }
        for (String note : c.frameNotes) System.out.println("[NOTE] " + note);
        class_332 f = c.lastFrame;
        for (String t : f.texts) System.out.println("[TEXT] " + t);
        System.out.println("[SCREEN END]");
    }
}
