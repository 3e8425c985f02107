// Stand-in for Fabric API's PayloadTypeRegistry: the stream codec of each play payload type, by type id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    /**
     * Only the play S2C registry exists here; Fabric API also has play C2S and both
     * configuration-phase registries.
     */
    private static final PayloadTypeRegistry<class_2540> PLAY_S2C = new PayloadTypeRegistry<>();
    final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    public static PayloadTypeRegistry<class_2540> playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered");
        return id;
    }
}
