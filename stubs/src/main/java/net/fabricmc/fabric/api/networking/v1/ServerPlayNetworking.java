// Stand-in for Fabric API's ServerPlayNetworking: sends a payload through its stream codec (real bytes) to the player's client
// (the player's connection sink if it has one, else this process's client receiver, else a log line).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import org.slf4j.LoggerFactory;

public final class ServerPlayNetworking {
    /** Encodes into a byte buffer and decodes it again, as the connection would; the client's receiver gets the
     *  decoded payload. With no client in this process (dedicated server) the player's connection logs it. */
    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        var codec = (class_9139<class_2540, class_8710>) PayloadTypeRegistry.playS2C().codecs.get(payload.method_56479().comp_2242());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.method_56479().comp_2242() + " is not registered");
        class_2540 out = new class_2540();
        codec.encode(out, payload);
        byte[] bytes = out.toByteArray();
        class_8710 decoded = codec.decode(new class_2540(bytes));
        if (player.connection != null) player.connection.accept(decoded);
        else if (!ClientPlayNetworking.deliver(decoded)) {
            LoggerFactory.getLogger("ServerPlayNetworking").info("Connection of {} got {} ({} bytes): {}",
                    player.name, payload.method_56479().comp_2242(), bytes.length, decoded);
        }
    }
}
