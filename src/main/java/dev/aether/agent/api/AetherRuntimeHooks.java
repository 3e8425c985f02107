/*
 * Hot-loads Fabric mod jars at run time and keeps one record per mod id in MODS, which only the
 * synchronized methods and the private helpers they call touch. invokeHotload picks the action and
 * the jar, and unloads any active copy of the same mod id before load runs. load gives each jar
 * its own class loader, runs its entrypoints and then notifies the asset-load and registry-sync
 * listeners. unload notifies the asset-unload listeners, tombstones the mod's block states in
 * DynamicRegistryBridge, marks the record inactive and closes its loader. Both sides read block
 * state ids from the game's block registry, filtered by the mod id as namespace.
 */
package dev.aether.agent.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.aether.agent.registry.DynamicRegistryBridge;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Hot-loading of Fabric mod jars at run time, and the listeners the mod's client and server register to follow it.
 *
 * <p>load: reads the jar's fabric.mod.json, defines its classes in a class loader of its own (parent: the game's
 * loader, which defines this class), runs its main entrypoints (and client ones on the client), hands every assets/
 * and data/ entry to the asset-load listeners and the state ids of its blocks to the registry-sync listeners. unload:
 * asset-unload listeners, tombstones for its block states, inactive, loader closed. reload: unload then load.
 */
public final class AetherRuntimeHooks {
    /**
     * elapsedMs is counted from the entry of invokeHotload, so it is also set on failures. modId
     * stays null when the failure comes before an id is known, for example a missing jar that
     * matches no recorded mod.
     */
    public record HotloadResult(boolean success, String modId, String action, String message, long elapsedMs) {}

    /**
     * jarPath is the absolute, normalized jar path. An unloaded mod stays listed with active
     * false.
     */
    public record LoadedModSummary(String modId, String version, String jarPath, boolean active) {}

    /**
     * A record for one mod id. A later load with the same id replaces it in MODS. active is
     * cleared only by unload, which also closes loader.
     */
    private static final class DynamicMod {
        final String id, version;
        final Path jar;
        final URLClassLoader loader;
        boolean active = true;

        DynamicMod(String id, String version, Path jar, URLClassLoader loader) {
            this.id = id;
            this.version = version;
            this.jar = jar;
            this.loader = loader;
        }
    }

    /**
     * The listener lists are copy-on-write, so a register call made without the class lock cannot
     * disturb a forEach that is already iterating.
     */
    private static final List<BiConsumer<String, Map<String, byte[]>>> ASSET_LOAD = new CopyOnWriteArrayList<>();
    private static final List<Consumer<String>> ASSET_UNLOAD = new CopyOnWriteArrayList<>();
    private static final List<BiConsumer<String, Map<String, Integer>>> REGISTRY_SYNC = new CopyOnWriteArrayList<>();
    /**
     * MODS is keyed by mod id and is not thread-safe, so every access goes through a synchronized
     * entry point. Insertion order fixes the order of getDynamicMods, and putting an existing id
     * back keeps its first position.
     */
    private static final Map<String, DynamicMod> MODS = new LinkedHashMap<>();

    private AetherRuntimeHooks() {}

    public static void registerAssetLoadListener(BiConsumer<String, Map<String, byte[]>> listener) {
        ASSET_LOAD.add(listener);
    }

    public static void registerAssetUnloadListener(Consumer<String> listener) {
        ASSET_UNLOAD.add(listener);
    }

    public static void registerRegistrySyncListener(BiConsumer<String, Map<String, Integer>> listener) {
        REGISTRY_SYNC.add(listener);
    }

    public static synchronized List<LoadedModSummary> getDynamicMods() {
        List<LoadedModSummary> out = new ArrayList<>();
        for (DynamicMod m : MODS.values()) out.add(new LoadedModSummary(m.id, m.version, m.jar.toString(), m.active));
        return out;
    }

    /**
     * action is load, unload or reload. For unload the path may also be the mod id; for reload a mod id or a jar
     * that no longer exists reloads the mod's recorded jar. Failures come back as success false with the cause.
     */
    public static synchronized HotloadResult invokeHotload(Path jarPath, String action) {
        long t0 = System.nanoTime();
        // A null action means load. The action is lower-cased, so "RELOAD" is accepted.
        String act = action == null ? "load" : action.toLowerCase(Locale.ROOT);
        String modId = null;
        try {
            // find matches either the file name against a mod id or the full path, so unload with
            // path "samplemod" finds mod id samplemod.
            DynamicMod known = find(jarPath);
            if (known != null) modId = known.id;
            String message;
            if (act.equals("unload")) {
                // A second unload of the same mod fails here, because the first one left it
                // inactive.
                if (known == null || !known.active) throw new IllegalStateException("No active hot-loaded mod for '" + jarPath + "'");
                unload(known);
                // The count is taken from the block registry after unload. unload does not remove
                // the blocks from that registry, so the count still covers the mod's states.
                message = "Unloaded '" + modId + "' (" + stateIds(modId).size() + " block states tombstoned)";
            } else if (act.equals("load") || act.equals("reload")) {
                // A recorded mod whose given path is not a file falls back to its recorded jar.
                // For example, reload with "samplemod" uses the stored jar, and any other path is
                // used as given after normalizing.
                Path jar = known != null && !Files.isRegularFile(jarPath) ? known.jar : jarPath.toAbsolutePath().normalize();
                if (!Files.isRegularFile(jar)) throw new IOException("Jar not found: " + jar);
                JsonObject meta;
                // The jar is closed again before load opens it a second time to read its
                // resources.
                try (JarFile jf = new JarFile(jar.toFile())) {
                    JarEntry fmj = jf.getJarEntry("fabric.mod.json");
                    if (fmj == null) throw new IOException("No fabric.mod.json in " + jar.getFileName());
                    meta = JsonParser.parseString(new String(jf.getInputStream(fmj).readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                // The lookup uses the id from the jar's metadata, not the result of find. A
                // metadata file without an id fails here, and the catch turns it into a failed
                // result.
                modId = meta.get("id").getAsString();
                DynamicMod old = MODS.get(modId);
                // An inactive old record already had its loader closed, so only an active copy is
                // unloaded. The message says "Reloaded" whenever a record existed, even for the
                // load action.
                if (old != null && old.active) unload(old);
                DynamicMod m = load(jar, meta);
                message = (old != null ? "Reloaded '" : "Loaded '") + modId + "' " + m.version + " (" + stateIds(modId).size() + " block states)";
            } else {
                throw new IllegalArgumentException("Unknown action '" + action + "' (load, unload, reload)");
            }
            return new HotloadResult(true, modId, act, message, (System.nanoTime() - t0) / 1_000_000L);
        } catch (Throwable t) {
            String cause = t.getMessage() != null ? t.getMessage() : t.toString();
            return new HotloadResult(false, modId, act, cause, (System.nanoTime() - t0) / 1_000_000L);
        }
    }

    /**
     * Returns the first match in MODS order. A path with no file name, such as a filesystem root,
     * is compared as an empty name.
     */
    private static DynamicMod find(Path path) {
        String name = path.getFileName() == null ? "" : path.getFileName().toString();
        Path abs = path.toAbsolutePath().normalize();
        for (DynamicMod m : MODS.values()) {
            if (m.id.equalsIgnoreCase(name) || m.jar.equals(abs)) return m;
        }
        return null;
    }

    /**
     * The assets/ and data/ entries are read into byte arrays before any class is loaded.
     * Listeners therefore get the content without needing the jar or its loader.
     */
    private static DynamicMod load(Path jar, JsonObject meta) throws Exception {
        String id = meta.get("id").getAsString();
        String version = meta.has("version") ? meta.get("version").getAsString() : "0.0.0";
        Map<String, byte[]> resources = new LinkedHashMap<>();
        try (JarFile jf = new JarFile(jar.toFile())) {
            for (JarEntry e : Collections.list(jf.entries())) {
                if (!e.isDirectory() && (e.getName().startsWith("assets/") || e.getName().startsWith("data/"))) {
                    resources.put(e.getName(), jf.getInputStream(e).readAllBytes());
                }
            }
        }
        // The jar's own classes come from the jar first, so a reload runs the jar's current code even when an
        // older copy of the mod was loaded at start; everything else comes from the game's loader.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, AetherRuntimeHooks.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Loading holds the per-name lock so that two threads cannot define the same class
                // twice in this loader.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    // findResource searches only this loader's jar URL. A class the jar contains
                    // is therefore defined here, and any other class goes to the parent.
                    if (c == null && findResource(name.replace('.', '/') + ".class") != null) c = findClass(name);
                    return c != null ? c : super.loadClass(name, resolve);
                }
            }
        };
        String current = null;
        try {
            for (String cls : entrypoints(meta, "main")) {
                current = cls;
                ((ModInitializer) loader.loadClass(cls).getDeclaredConstructor().newInstance()).onInitialize();
            }
            // Client entrypoints run only when class_310.method_1551() returns non-null. Main
            // entrypoints always run first.
            if (class_310.method_1551() != null) {
                for (String cls : entrypoints(meta, "client")) {
                    current = cls;
                    ((ClientModInitializer) loader.loadClass(cls).getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        } catch (Throwable t) {
            // On failure the loader is closed and the mod is never put in MODS. During a reload,
            // the previous record was already unloaded in invokeHotload, so it stays inactive.
            loader.close();
            // Constructors called by reflection wrap their exceptions in
            // InvocationTargetException, so the real cause is unwrapped for the message.
            Throwable cause = t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t;
            throw new IllegalStateException("Entrypoint " + current + " of '" + id + "' failed: " + cause, cause);
        }
        DynamicMod m = new DynamicMod(id, version, jar, loader);
        MODS.put(id, m);
        // State ids are read after the entrypoints ran, so blocks registered by those entrypoints
        // are included.
        Map<String, Integer> states = stateIds(id);
        // Keys are cut back to the block id before removal. For example, "samplemod:test_block#2"
        // becomes "samplemod:test_block", which clears the tombstones an earlier unload left for
        // this block.
        DynamicRegistryBridge.removeTombstones(states.keySet().stream().map(k -> k.replaceFirst("#.*", "")).toList());
        ASSET_LOAD.forEach(l -> l.accept(id, resources));
        REGISTRY_SYNC.forEach(l -> l.accept(id, states));
        return m;
    }

    /**
     * Listeners run before the loader is closed. If close throws, the record is already inactive
     * and its tombstones are already recorded.
     */
    private static void unload(DynamicMod m) throws IOException {
        ASSET_UNLOAD.forEach(l -> l.accept(m.id));
        Map<Integer, String> tombstones = new HashMap<>();
        // Maps each raw state id to its bare block id. For example, key "ns:b#1" with raw id 900
        // is stored as 900 → "ns:b".
        stateIds(m.id).forEach((key, raw) -> tombstones.put(raw, key.replaceFirst("#.*", "")));
        DynamicRegistryBridge.addTombstones(tombstones);
        m.active = false;
        m.loader.close();
    }

    /**
     * Each entrypoint entry may be a plain class name or an object with a "value" field. A missing
     * "entrypoints" object or a missing key yields an empty list.
     */
    private static List<String> entrypoints(JsonObject meta, String key) {
        List<String> out = new ArrayList<>();
        if (meta.has("entrypoints") && meta.getAsJsonObject("entrypoints").has(key)) {
            for (JsonElement e : meta.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    /** The raw state ids of the blocks registered in the mod's namespace ("ns:block", or "ns:block#i" past one state). */
    private static Map<String, Integer> stateIds(String modId) {
        Map<String, Integer> out = new LinkedHashMap<>();
        // Iterates over a copy of the registry's keys. Indices follow the order of the block's
        // state list, and a block with one state gets no "#i" suffix.
        for (class_2960 id : List.copyOf(class_7923.field_41175.method_10235())) {
            if (!id.method_12836().equals(modId)) continue;
            List<class_2680> states = class_7923.field_41175.method_63535(id).method_9595().method_11662();
            for (int i = 0; i < states.size(); i++) {
                out.put(states.size() > 1 ? id + "#" + i : id.toString(), class_2248.method_9507(states.get(i)));
            }
        }
        return out;
    }
}
