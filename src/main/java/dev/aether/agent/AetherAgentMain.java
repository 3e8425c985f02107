package dev.aether.agent;

import java.lang.instrument.Instrumentation;

/**
 * Java agent entry point (Premain-Class / Agent-Class of the mod jar). The copy of this class that premain runs in is
 * not the one the game's class loader gives the mod, so the attachment is recorded in a system property that every
 * copy sees. It references nothing of the mod or the game.
 */
public final class AetherAgentMain {
    private static final String ATTACHED = "aether.agent.attached";

    private AetherAgentMain() {}

    public static void premain(String args, Instrumentation inst) {
        System.setProperty(ATTACHED, "true");
    }

    public static void agentmain(String args, Instrumentation inst) {
        premain(args, inst);
    }

    public static boolean isAttached() {
        return Boolean.getBoolean(ATTACHED);
    }
}
