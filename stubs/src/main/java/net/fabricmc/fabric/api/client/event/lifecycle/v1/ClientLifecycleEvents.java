// Stand-in for Fabric API's ClientLifecycleEvents: client started / stopping events, fired by the stand-in client.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientLifecycleEvents {
    /** Client commands are (re)built first, so they exist as soon as the client is up. */
    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(ls -> c -> {
        ClientCommandManager.rebuildDispatcher();
        ls.forEach(l -> l.onClientStarted(c));
    });
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(ls -> c -> ls.forEach(l -> l.onClientStopping(c)));

    public interface ClientStarted {
        void onClientStarted(class_310 client);
    }

    public interface ClientStopping {
        void onClientStopping(class_310 client);
    }
}
