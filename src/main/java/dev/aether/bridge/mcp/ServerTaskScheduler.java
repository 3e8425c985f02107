/*
 * Runs tools on the server thread through execute once a server has been stored. Before that, or
 * after setServer(null), tasks run inline on the calling thread.
 */
package dev.aether.bridge.mcp;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.server.MinecraftServer;

public final class ServerTaskScheduler implements TaskScheduler {

    /**
     * An AtomicReference makes a server set on one thread visible to HTTP worker threads.
     */
    private final AtomicReference<MinecraftServer> serverRef = new AtomicReference<>();

    public void setServer(MinecraftServer server) {
        serverRef.set(server);
    }

    public MinecraftServer getServer() {
        return serverRef.get();
    }

    @Override
    public void schedule(String toolName, Runnable task) {
        MinecraftServer server = serverRef.get();
        if (server != null) {
            server.execute(task);
        } else {
            // Fallback if server not yet set: run inline
            task.run();
        }
    }

    @Override
    public boolean isClientEnvironment() {
        return false;
    }
}
