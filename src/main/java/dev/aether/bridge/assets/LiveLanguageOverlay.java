/*
 * Layers per-mod translation maps over the instance returned by class_2477.method_10517(), and
 * installs itself in that slot on first use. loadModTranslations parses a mod's en_us.json bytes
 * with class_2477.method_29425 and stores the result. unloadModTranslations drops that mod's keys.
 * Lookups check the merged flattenedTranslations map first and only then the wrapped delegate.
 * Updates are synchronized on the overlay, while reads go straight to concurrent maps.
 */
package dev.aether.bridge.assets;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2477;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * Vanilla-faithful hot translations overlay.
 *
 * <p>Wraps the {@link class_2477} currently installed as {@link class_2477#method_10517()} and
 * serves hot-loaded mod translations before falling back to the wrapped instance.</p>
 */
public final class LiveLanguageOverlay extends class_2477 {
    /**
     * Read by unloadModTranslations without installing, so unloading before any load does nothing.
     */
    private static volatile LiveLanguageOverlay installedOverlay;

    private volatile class_2477 delegate;

    /** Mod snapshots kept for bookkeeping — authoritative view is {@link #flattenedTranslations}. */
    private final Map<String, Map<String, String>> modOverlays = new ConcurrentHashMap<>();
    /**
     * Holds keys from every loaded mod; when two mods share a key, the one merged last wins.
     */
    private final Map<String, String> flattenedTranslations = new ConcurrentHashMap<>();

    private LiveLanguageOverlay(class_2477 delegate) {
        this.delegate = delegate;
    }

    /** Installs the overlay unless it is already the active language instance. */
    public static synchronized LiveLanguageOverlay ensureInstalled() {
        class_2477 current = class_2477.method_10517();
        // Reusing an overlay that is already installed keeps a second one from wrapping it.
        if (current instanceof LiveLanguageOverlay existing) {
            installedOverlay = existing;
            return existing;
        }
        LiveLanguageOverlay created = new LiveLanguageOverlay(current);
        class_2477.method_29427(created);
        installedOverlay = created;
        return created;
    }

    /** Parses the mod's en_us.json with the vanilla loader and merges it into the overlay. */
    public static void loadModTranslations(String modId, Map<String, byte[]> modResources) {
        LiveLanguageOverlay overlay = ensureInstalled();
        String langPath = "assets/" + modId + "/lang/en_us.json";
        byte[] bytes = modResources.get(langPath);
        if (bytes == null) {
            return;
        }
        Map<String, String> parsed = new HashMap<>();
        // Entries are collected through parsed::put, so a key given twice keeps the last value
        // passed.
        class_2477.method_29425(new ByteArrayInputStream(bytes), parsed::put);
        overlay.putModMap(modId, parsed);
    }

    public static void unloadModTranslations(String modId) {
        LiveLanguageOverlay overlay = installedOverlay;
        if (overlay != null) {
            overlay.removeModMap(modId);
        }
    }

    private synchronized void putModMap(String modId, Map<String, String> entries) {
        // Dropping the old snapshot first removes keys the new file lacks: if the old file had a
        // and b and the new one only a, b stops resolving here. The new entries go in last, so
        // this mod wins any shared key.
        removeModMap(modId);
        modOverlays.put(modId, Map.copyOf(entries));
        flattenedTranslations.putAll(entries);
    }

    private synchronized void removeModMap(String modId) {
        Map<String, String> prev = modOverlays.remove(modId);
        if (prev != null) {
            for (String key : prev.keySet()) {
                flattenedTranslations.remove(key);
            }
            // Re-adding every remaining mod restores keys that the removed mod had shadowed: if
            // mods x and y both define k, removing y brings back x's value.
            for (Map<String, String> m : modOverlays.values()) {
                flattenedTranslations.putAll(m);
            }
        }
    }

    @Override
    public String method_4679(String key, String fallback) {
        String custom = flattenedTranslations.get(key);
        if (custom != null) {
            return custom;
        }
        // Keys no mod defines go to the delegate with the caller's fallback unchanged.
        return delegate.method_4679(key, fallback);
    }

    @Override
    public boolean method_4678(String key) {
        return flattenedTranslations.containsKey(key) || delegate.method_4678(key);
    }

    @Override
    public boolean method_29428() {
        return delegate.method_29428();
    }

    @Override
    public class_5481 method_30934(class_5348 text) {
        return delegate.method_30934(text);
    }
}
