// Stand-in for Fabric API's ClientCommandRegistrationCallback: lets mods add client commands when the client starts.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_7157;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(ls -> (d, r) -> ls.forEach(l -> l.register(d, r)));

    /** registryAccess: the stand-in has no command build context and passes null. */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, class_7157 registryAccess);
}
