/*
 * Registers the registry-sync payload type once and keeps two concurrent maps from channel
 * identifier to handler, one per direction. Handlers are added per channel and removed in bulk by
 * namespace.
 */
package dev.aether.bridge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;

/**
 * Registers Aether's payload types and keeps per-channel handlers for other mods' channels.
 */
public final class DynamicPayloadRouter {

    private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    private static final Map<class_2960, BiConsumer<String, byte[]>> S2C_HANDLERS = new ConcurrentHashMap<>();
    private static final Map<class_2960, BiConsumer<String, byte[]>> C2S_HANDLERS = new ConcurrentHashMap<>();

    private DynamicPayloadRouter() {}

    public static void initCommon() {
        // compareAndSet lets only the first caller register the payload type; later or concurrent
        // calls do nothing, so the same TYPE is never registered twice from here.
        if (INITIALIZED.compareAndSet(false, true)) {
            // Register outbound packet type
            PayloadTypeRegistry.playS2C().register(
                AetherDynamicRegistrySyncS2CPacket.TYPE,
                AetherDynamicRegistrySyncS2CPacket.STREAM_CODEC
            );
        }
    }

    public static void registerS2CHandler(class_2960 channelId, BiConsumer<String, byte[]> handler) {
        // A second registration for the same channel replaces the earlier handler.
        S2C_HANDLERS.put(channelId, handler);
    }

    public static void registerC2SHandler(class_2960 channelId, BiConsumer<String, byte[]> handler) {
        C2S_HANDLERS.put(channelId, handler);
    }

    public static void unregisterModChannels(String namespace) {
        // Removes every channel whose method_12836 value equals namespace from both maps; handlers
        // under other namespaces stay.
        S2C_HANDLERS.keySet().removeIf(id -> id.method_12836().equals(namespace));
        C2S_HANDLERS.keySet().removeIf(id -> id.method_12836().equals(namespace));
    }
}
