package dev.aether.agent.registry;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/** Tombstones: raw block state ids whose mod was unloaded, mapped to the id of their block. */
public final class DynamicRegistryBridge {
    private static final Map<Integer, String> TOMBSTONES = new ConcurrentSkipListMap<>();

    private DynamicRegistryBridge() {}

    public static Map<Integer, String> getTombstoneIds() {
        return Map.copyOf(TOMBSTONES);
    }

    public static void addTombstones(Map<Integer, String> blockOfState) {
        TOMBSTONES.putAll(blockOfState);
    }

    /** Drops the tombstones of these blocks (their mod was loaded again). */
    public static void removeTombstones(Collection<String> blockIds) {
        TOMBSTONES.values().removeIf(blockIds::contains);
    }
}
