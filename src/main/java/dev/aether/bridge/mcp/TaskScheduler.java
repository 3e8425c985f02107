package dev.aether.bridge.mcp;

/**
 * Interface for scheduling main-thread tasks on the appropriate server or client thread.
 */
public interface TaskScheduler {
    void schedule(String toolName, Runnable task);

    default boolean isClientEnvironment() {
        return false;
    }
}
