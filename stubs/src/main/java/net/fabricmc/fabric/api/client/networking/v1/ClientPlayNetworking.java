// Stand-in for Fabric API's ClientPlayNetworking: client receivers of play payloads, keyed by payload type id.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Stand-in delivery: the receiver for the payload's type runs on the client thread; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_8710 payload) {
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        class_310 client = class_310.method_1551();
        if (h == null || client == null) return false;
        client.execute(() -> h.receive(payload, new Context() {
        }));
        return true;
    }

    public interface Context {
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }
}
