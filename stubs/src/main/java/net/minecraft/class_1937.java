// Stand-in for Minecraft's class_1937 (world): block states, entities and time over a Store that the server and client worlds share.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public final Store store;
    public final List<class_1657> players = new CopyOnWriteArrayList<>();

    protected class_1937(Store store) { this.store = store; }

    public class_2680 method_8320(class_2338 pos) { return store.get(pos.method_10263(), pos.method_10264(), pos.method_10260()); }
    /**
     * Flags are ignored and this always returns true, unlike the game, whose world returns false
     * for a position outside the build height or an unchanged state.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { store.set(pos.method_10263(), pos.method_10264(), pos.method_10260(), state); return true; }
    public long method_8532() { return store.time; }
    public long method_75260() { return store.time; }
    public class_5321<class_1937> method_27983() { return field_25179; }
    /**
     * A new chunk object is made on each call, whereas the game returns the loaded chunk, so two
     * calls here never give the same object.
     */
    public class_2818 method_8500(class_2338 pos) { return new class_2818(this, pos.method_10263() >> 4, pos.method_10260() >> 4); }

    public boolean method_8649(class_1297 e) { e.setWorld(this); store.entities.add(e); return true; }
    public void removeEntity(class_1297 e) { store.entities.remove(e); players.remove(e); }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> out = new ArrayList<>();
        List<class_1297> all = new ArrayList<>(store.entities);
        all.addAll(players);
        for (class_1297 e : all) if (e != except && e.method_5829().method_994(box) && filter.test(e)) out.add(e);
        return out;
    }

    /** The blocks of one world: a flat base (bedrock -64, dirt -63..-62, grass -61, air above) plus changes; time; mobs. */
    public static final class Store {
        public final Map<Long, class_2680> changes = new ConcurrentHashMap<>();
        public final List<class_1297> entities = new CopyOnWriteArrayList<>();
        public volatile long time;
        public JsonObject playerData;

        private static long key(int x, int y, int z) { return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF); }

        public static class_2680 base(int y) {
            class_2248 b = y == -64 ? class_2246.field_9987 : y == -63 || y == -62 ? class_2246.field_10566 : y == -61 ? class_2246.field_10219 : class_2246.field_10124;
            return b.method_9564();
        }

        public class_2680 get(int x, int y, int z) { class_2680 s = changes.get(key(x, y, z)); return s != null ? s : base(y); }

        public void set(int x, int y, int z, class_2680 s) {
            if (s == base(y)) changes.remove(key(x, y, z)); else changes.put(key(x, y, z), s);
        }

        /**
         * Only the time, the changed blocks and any player data go into one level.json here,
         * unlike the game, which keeps blocks in region files and world data in level.dat.
         */
        public void save(Path dir) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("time", time);
            JsonArray blocks = new JsonArray();
            changes.forEach((k, s) -> {
                JsonArray b = new JsonArray();
                b.add((int) (k >> 38) << 6 >> 6); b.add((int) (k << 52 >> 52)); b.add((int) (k << 26 >> 38));
                b.add(class_7923.field_41175.method_10221(s.method_26204()).toString());
                blocks.add(b);
            });
            o.add("blocks", blocks);
            if (playerData != null) o.add("player", playerData);
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("level.json"), new Gson().toJson(o), StandardCharsets.UTF_8);
        }

        public static Store load(Path dir) throws IOException {
            Store st = new Store();
            Path f = dir.resolve("level.json");
            if (!Files.exists(f)) return st;
            JsonObject o = new Gson().fromJson(Files.readString(f, StandardCharsets.UTF_8), JsonObject.class);
            st.time = o.get("time").getAsLong();
            for (var e : o.getAsJsonArray("blocks")) {
                JsonArray b = e.getAsJsonArray();
                class_2248 block = class_7923.field_41175.method_63535(class_2960.method_12829(b.get(3).getAsString()));
                if (block != null) st.set(b.get(0).getAsInt(), b.get(1).getAsInt(), b.get(2).getAsInt(), block.method_9564());
            }
            st.playerData = o.has("player") ? o.getAsJsonObject("player") : null;
            return st;
        }
    }
}
