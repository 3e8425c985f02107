package dev.aether.agent;

import java.lang.instrument.Instrumentation;

/**
 * Java agent entry point (Premain-Class / Agent-Class of the mod jar). The launcher's class loader defines this class
 * and the game's class loader delegates to it, so it references nothing of the mod or the game: it only records that
 * the agent was attached.
 */
public final class AetherAgentMain {
    private static volatile boolean attached;

    private AetherAgentMain() {}

    public static void premain(String args, Instrumentation inst) {
        attached = true;
    }

    public static void agentmain(String args, Instrumentation inst) {
        premain(args, inst);
    }

    public static boolean isAttached() {
        return attached;
    }
}
