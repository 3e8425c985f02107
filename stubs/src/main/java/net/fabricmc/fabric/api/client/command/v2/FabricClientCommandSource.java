// Stand-in for Fabric API's FabricClientCommandSource: source of client commands; feedback goes to the console as chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

public interface FabricClientCommandSource {
    default void sendFeedback(class_2561 message) {
        System.out.println("[CHAT] " + message.getString());
    }
}
