package dev.aether.bridge.mcp;

import net.minecraft.class_1132;
import net.minecraft.class_310;

public final class ClientTaskScheduler implements TaskScheduler {

    @Override
    public void schedule(String toolName, Runnable task) {
        final class_310 client = class_310.method_1551();
        if (client == null) {
            // Fallback when the client has not been initialized yet: run inline.
            task.run();
            return;
        }

        // Run mod hotloading on the integrated server thread when a singleplayer
        // local server is present.
        if ("hotload_mod".equals(toolName)) {
            class_1132 integrated = client.method_1576();
            if (integrated != null) {
                integrated.execute(task);
                return;
            }
        }

        // Default: schedule on the client thread.
        client.execute(task);
    }

    @Override
    public boolean isClientEnvironment() {
        return true;
    }
}
