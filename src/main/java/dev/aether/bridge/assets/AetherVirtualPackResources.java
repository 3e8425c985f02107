package dev.aether.bridge.assets;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_5352;
import net.minecraft.class_7367;
import net.minecraft.class_7677;
import net.minecraft.class_9224;

/**
 * AETHER VIRTUAL PACK RESOURCES — In-Memory Hot-Load Resource Provider
 * ====================================================================
 * A class_3262 implementation that serves resources from in-memory byte arrays
 * instead of physical files on disk.
 *
 * Mounted mod resources are kept in this provider's memory map and are served
 * to Minecraft's resource manager like regular pack entries.
 *
 * Resource paths follow the standard Minecraft assets/ and data/ layout:
 *   assets/minecraft/textures/block/stone.png
 *   assets/minecraft/blockstates/stone.json
 *   assets/minecraft/models/block/stone.json
 *   data/minecraft/worldgen/biome/plains.json
 */
public final class AetherVirtualPackResources implements class_3262 {

    // ─────────────────────────────────────────────────────────────────────────
    // SINGLETON INSTANCE
    // ─────────────────────────────────────────────────────────────────────────

    private static final AetherVirtualPackResources INSTANCE = new AetherVirtualPackResources();

    // Pack location info: id, title, source and no known pack info.
    private static final class_9224 LOCATION_INFO = new class_9224(
            "aether-virtual-pack",
            class_2561.method_43470("Aether Virtual Hot-Load Pack"),
            class_5352.field_25348,
            Optional.empty()
    );

    // ─────────────────────────────────────────────────────────────────────────
    // STATE
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Resources of each mounted mod.
     * Key: mod_id → (resource_path → byte content)
     */
    private final Map<String, Map<String, byte[]>> modEntries = new ConcurrentHashMap<>();

    /** Flat lookup: resource_path → byte content (fast path for input streams). */
    private final Map<String, byte[]> flatEntries = new ConcurrentHashMap<>();

    private AetherVirtualPackResources() {}

    public static AetherVirtualPackResources getInstance() {
        return INSTANCE;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // RESOURCE MOUNT / UNMOUNT
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Mount a mod resource snapshot into this virtual pack, replacing any
     * resources previously mounted for the same mod.
     *
     * @param modId            the mod identifier
     * @param resourcesSnapshot map of resource path → bytes; only paths under
     *                          assets/ or data/ are kept
     */
    public synchronized void mountModResources(String modId, Map<String, byte[]> resourcesSnapshot) {
        // Unmounting first stops paths that the new snapshot lacks from still being served.
        unmountModResources(modId);

        Map<String, byte[]> filtered = new HashMap<>();
        for (Map.Entry<String, byte[]> e : resourcesSnapshot.entrySet()) {
            // Strip a leading slash; keep only assets/ and data/ paths
            String path = e.getKey();
            // Only one leading slash is removed; "/assets/x/y.png" is stored as "assets/x/y.png".
            if (path.startsWith("/")) path = path.substring(1);
            if (path.startsWith("assets/") || path.startsWith("data/")) {
                filtered.put(path, e.getValue());
                // flatEntries is shared by all mods. If two mods mount the same path, the later
                // bytes win; unmounting one of them serves the other's bytes again.
                flatEntries.put(path, e.getValue());
            }
        }
        // Callers get an unmodifiable view. The byte arrays themselves are stored as passed in.
        modEntries.put(modId, Collections.unmodifiableMap(filtered));
    }

    /** Unmount all resources belonging to a specific mod. */
    public synchronized void unmountModResources(String modId) {
        Map<String, byte[]> removed = modEntries.remove(modId);
        if (removed != null) {
            for (String key : removed.keySet()) {
                flatEntries.remove(key);
                for (Map<String, byte[]> other : modEntries.values()) {
                    if (other.containsKey(key)) flatEntries.put(key, other.get(key));
                }
            }
        }
    }

    /** Returns the map of resources for a given mod, or an empty map if not mounted. */
    public Map<String, byte[]> getModEntries(String modId) {
        return modEntries.getOrDefault(modId, Collections.emptyMap());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // class_3262 IMPLEMENTATION
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public class_7367<InputStream> method_14410(String... paths) {
        // Root-level resource: path segments joined with "/"; for example, {"assets","x"} becomes
        // "assets/x".
        String joined = String.join("/", paths);
        byte[] bytes = flatEntries.get(joined);
        // Returns null when the path is absent. Each supplier call opens a fresh stream over the
        // same array.
        return bytes != null ? () -> new ByteArrayInputStream(bytes) : null;
    }

    @Override
    public class_7367<InputStream> method_14405(class_3264 packType, class_2960 location) {
        // field_14188 selects "assets/"; every other pack type maps to "data/".
        String prefix = packType == class_3264.field_14188 ? "assets/" : "data/";
        String fullPath = prefix + location.method_12836() + "/" + location.method_12832();
        byte[] bytes = flatEntries.get(fullPath);
        return bytes != null ? () -> new ByteArrayInputStream(bytes) : null;
    }

    @Override
    public void method_14408(class_3264 packType, String namespace, String pathPrefix,
                             class_3262.class_7664 output) {
        String basePrefix = (packType == class_3264.field_14188 ? "assets/" : "data/")
                    + namespace + "/";
        // The prefix is forced to end in "/" so "textures" cannot match "textures_extra/".
        // Example: namespace "minecraft" with prefix "textures" gives
        // "assets/minecraft/textures/".
        String targetPrefix = pathPrefix.isEmpty()
            ? basePrefix
            : basePrefix + (pathPrefix.endsWith("/") ? pathPrefix : pathPrefix + "/");
        for (Map.Entry<String, byte[]> entry : flatEntries.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(targetPrefix)) {
                // Only "assets/<namespace>/" or "data/<namespace>/" is stripped, so pathPrefix
                // stays part of the id.
                String relPath = key.substring(basePrefix.length());
                class_2960 id = class_2960.method_43902(namespace, relPath);
                // Keys whose id comes back null are skipped.
                if (id != null) {
                    byte[] data = entry.getValue();
                    output.accept(id, () -> new ByteArrayInputStream(data));
                }
            }
        }
    }

    @Override
    public Set<String> method_14406(class_3264 packType) {
        String prefix = packType == class_3264.field_14188 ? "assets/" : "data/";
        Set<String> namespaces = new HashSet<>();
        for (String key : flatEntries.keySet()) {
            if (key.startsWith(prefix)) {
                int slash = key.indexOf('/', prefix.length());
                // Keys with no slash after the namespace, or with an empty namespace segment such
                // as "assets//x", add nothing.
                if (slash > prefix.length()) {
                    namespaces.add(key.substring(prefix.length(), slash));
                }
            }
        }
        // A new set is built on every call from the current entries.
        return namespaces;
    }

    // No metadata sections are provided by the virtual pack.
    public <T> T method_14407(class_7677<T> type) {
        return null;
    }

    @Override
    public class_9224 method_56926() {
        return LOCATION_INFO;
    }

    @Override
    public void close() {
        // Virtual pack holds no file handles — nothing to close.
    }
}
