/*
 * Carries one mod's map of string keys to integer values from server to client. STREAM_CODEC ties
 * the private encode and decode methods together: encode writes the mod id, the entry count, then
 * each key and value in turn, and decode reads them back in exactly that order, so the two must
 * always change together.
 */
package dev.aether.bridge.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * S2C packet payload carrying a registry synchronization map for a mod.
 */
public record AetherDynamicRegistrySyncS2CPacket(
    String modId,
    Map<String, Integer> stateIds
) implements class_8710 {

    /**
     * Identifier aether:registry_sync; DynamicPayloadRouter registers this TYPE together with
     * STREAM_CODEC, and method_56479 returns it.
     */
    public static final class_8710.class_9154<AetherDynamicRegistrySyncS2CPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("aether", "registry_sync")
    );

    public static final class_9139<class_2540, AetherDynamicRegistrySyncS2CPacket> STREAM_CODEC = class_9139.method_56437(
        AetherDynamicRegistrySyncS2CPacket::encode,
        AetherDynamicRegistrySyncS2CPacket::decode
    );

    private static void encode(class_2540 buf, AetherDynamicRegistrySyncS2CPacket pkt) {
        buf.method_10814(pkt.modId);
        buf.method_10804(pkt.stateIds.size());
        for (Map.Entry<String, Integer> entry : pkt.stateIds.entrySet()) {
            buf.method_10814(entry.getKey());
            buf.method_10804(entry.getValue());
        }
    }

    private static AetherDynamicRegistrySyncS2CPacket decode(class_2540 buf) {
        String modId = buf.method_19772();
        int count = buf.method_10816();
        // The count is read from the buffer, and an empty map still gets capacity 4; entries land
        // in a HashMap, so the sender's iteration order is not kept.
        Map<String, Integer> map = new HashMap<>(Math.max(4, count));
        for (int i = 0; i < count; i++) {
            String key = buf.method_19772();
            int val = buf.method_10816();
            map.put(key, val);
        }
        return new AetherDynamicRegistrySyncS2CPacket(modId, map);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
