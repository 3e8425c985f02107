// Stand-in for Minecraft's class_3218 (server world): the server's view of a world Store.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, Store store) { super(store); this.server = server; }

    public MinecraftServer method_8503() { return server; }
    @Override public boolean method_8608() { return false; }
}
