// Stand-in for Minecraft's MinecraftServer: a 20-TPS server thread with a task queue, the overworld, the player list,
// saving, and the stand-in server commands (/give, /setblock, /summon, /time set).
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.*;

public abstract class MinecraftServer implements Executor {
    protected final class_3218 overworld;
    protected final class_3324 playerManager = new class_3324();
    protected final Path saveDir;
    private final String levelName;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile Thread thread;
    private volatile boolean running;

    protected MinecraftServer(Path saveDir, String levelName, class_1937.Store store) {
        this.saveDir = saveDir;
        this.levelName = levelName;
        this.overworld = new class_3218(store);
    }

    public class_3218 method_30002() { return overworld; }
    public class_3324 method_3760() { return playerManager; }
    public class_5219 method_27728() { return new class_5219(levelName); }
    public boolean method_18854() { return Thread.currentThread() == thread; }

    @Override public void execute(Runnable task) { if (method_18854()) task.run(); else tasks.add(task); }

    /** Starts the server thread; SERVER_STARTED fires on it before the first tick. */
    public void start() {
        running = true;
        thread = new Thread(this::loop, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        long next = System.nanoTime();
        while (running) {
            Runnable r;
            while ((r = tasks.poll()) != null) {
                try { r.run(); } catch (Throwable t) { t.printStackTrace(); }
            }
            try { tick(); } catch (Throwable t) { t.printStackTrace(); }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException e) { break; }
            else next = System.nanoTime();
        }
    }

    /**
     * Ticking here only advances the overworld time and ticks its entities; the game's server also
     * ticks connections, the player list and autosaves.
     */
    protected void tick() {
        overworld.store.time++;
        for (class_1297 e : overworld.store.entities) e.method_5773();
    }

    /** Fires SERVER_STOPPING, stops the thread and saves. */
    public void stop() {
        // Only SERVER_STOPPING fires here; Fabric API's SERVER_STOPPED, fired by the game after
        // shutdown, never fires, and start() likewise fires no SERVER_STARTING.
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        running = false;
        if (thread != null && !method_18854()) try { thread.join(2000); } catch (InterruptedException ignored) {}
        method_39218(false, true, true);
    }

    /** Writes the world under the save directory; answers whether it did. */
    public boolean method_39218(boolean suppressLogs, boolean flush, boolean force) {
        // All three flags are ignored and only the first player's data is written, whereas the
        // game saves every connected player and every level.
        try {
            if (!playerManager.method_14571().isEmpty()) overworld.store.playerData = playerData(playerManager.method_14571().get(0));
            overworld.store.save(saveDir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static JsonObject playerData(class_1657 p) {
        JsonObject o = new JsonObject();
        JsonArray pos = new JsonArray();
        pos.add(p.method_23317()); pos.add(p.method_23318()); pos.add(p.method_23321());
        o.add("pos", pos);
        JsonArray inv = new JsonArray();
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (s.method_7960()) continue;
            JsonArray e = new JsonArray();
            e.add(i); e.add(class_7923.field_41178.method_10221(s.method_7909()).toString()); e.add(s.method_7947());
            inv.add(e);
        }
        o.add("inventory", inv);
        return o;
    }

    /** Puts a player at the saved position (or spawn 0.5,-60,0.5) with the saved inventory. */
    public static void applyPlayerData(class_1657 p, JsonObject o) {
        p.method_5814(0.5, -60, 0.5);
        if (o == null) return;
        JsonArray pos = o.getAsJsonArray("pos");
        p.method_5814(pos.get(0).getAsDouble(), pos.get(1).getAsDouble(), pos.get(2).getAsDouble());
        for (var e : o.getAsJsonArray("inventory")) {
            JsonArray a = e.getAsJsonArray();
            class_1792 item = class_7923.field_41178.method_63535(class_2960.method_12829(a.get(1).getAsString()));
            if (item != null) p.method_31548().method_5447(a.get(0).getAsInt(), new class_1799(item, a.get(2).getAsInt()));
        }
    }

    /** Runs a stand-in server command line on the server thread and prints its feedback as "[CHAT] …". */
    public void runCommand(String line) {
        execute(() -> {
            String msg;
            try {
                msg = command(line.startsWith("/") ? line.substring(1).trim().split("\\s+") : line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                msg = "Error: " + e.getMessage();
            }
            System.out.println("[CHAT] " + msg);
        });
    }

    private String command(String[] a) {
        class_3222 p = playerManager.method_14571().isEmpty() ? null : playerManager.method_14571().get(0);
        switch (a[0]) {
            // Unlike the game's /give <targets> <item> [count], the first argument is the item and
            // the target is the first listed player; lines are split on spaces, not parsed by a
            // command dispatcher.
            case "give" -> {
                class_1792 item = class_7923.field_41178.method_63535(class_2960.method_12829(a[1]));
                if (item == null || item == class_1802.field_8162) return "Unknown item '" + a[1] + "'";
                if (p == null) return "No player was found";
                int n = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                p.method_31548().method_7394(new class_1799(item, n));
                return "Gave " + n + " [" + class_7923.field_41178.method_10221(item) + "] to " + p.name;
            }
            case "setblock" -> {
                class_2248 b = class_7923.field_41175.method_63535(class_2960.method_12829(a[4]));
                if (b == null) return "Unknown block type '" + a[4] + "'";
                class_2338 pos = new class_2338(coord(a[1], p, 0), coord(a[2], p, 1), coord(a[3], p, 2));
                overworld.method_8652(pos, b.method_9564(), 3);
                return "Changed the block at " + pos.method_23854();
            }
            case "summon" -> {
                class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_12829(a[1]));
                class_1297 e = type == null ? null : type.method_5883(overworld);
                if (e == null) return "Unable to summon entity '" + a[1] + "'";
                e.method_5814(a.length > 4 ? dcoord(a[2], p, 0) : p.method_23317(), a.length > 4 ? dcoord(a[3], p, 1) : p.method_23318(),
                        a.length > 4 ? dcoord(a[4], p, 2) : p.method_23321());
                overworld.method_8649(e);
                return "Summoned new " + class_7923.field_41177.method_10221(type) + " " + e.method_5667();
            }
            case "time" -> {
                if (a.length < 3 || !a[1].equals("set")) return "Usage: /time set <time>";
                long t = switch (a[2]) { case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000; default -> Long.parseLong(a[2]); };
                overworld.store.time = t;
                return "Set the time to " + t;
            }
            default -> { return "Unknown or incomplete command: " + a[0]; }
        }
    }

    private static double dcoord(String s, class_1297 p, int axis) {
        if (!s.startsWith("~")) return Double.parseDouble(s);
        double base = axis == 0 ? p.method_23317() : axis == 1 ? p.method_23318() : p.method_23321();
        return base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
    }

    private static int coord(String s, class_1297 p, int axis) { return (int) Math.floor(dcoord(s, p, axis)); }
}
