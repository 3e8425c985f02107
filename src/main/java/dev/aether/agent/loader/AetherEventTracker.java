package dev.aether.agent.loader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which mods are paused (switched off for this session); a mod is active unless paused. */
public final class AetherEventTracker {
    private static final Set<String> PAUSED = ConcurrentHashMap.newKeySet();

    private AetherEventTracker() {}

    public static boolean isModActive(String modId) {
        return !PAUSED.contains(modId);
    }

    public static void pauseMod(String modId) {
        PAUSED.add(modId);
    }

    public static void resumeMod(String modId) {
        PAUSED.remove(modId);
    }
}
