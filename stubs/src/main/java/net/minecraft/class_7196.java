// Stand-in for Minecraft's class_7196 (integrated server loader, the type of class_310.method_41735()): creates the
// flat world (method_41895) or opens a saved one (method_57784), starts its integrated server and enters the world.
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    public void method_41895(String name, class_1940 info, class_5285 options, Function<class_7225.class_7874, class_7723> dimensions, class_437 parent) {
        open(name, new class_1937.Store());
    }

    public void method_57784(String name, Runnable onCancel) {
        try {
            open(name, class_1937.Store.load(class_310.method_1551().method_1586().dir(name)));
        } catch (Exception e) {
            e.printStackTrace();
            onCancel.run();
        }
    }

    /** Server world and client world share the store; the client player and its server player share one inventory. */
    private void open(String name, class_1937.Store store) {
        class_310 client = class_310.method_1551();
        class_1132 server = new class_1132(client.method_1586().dir(name), name, store);
        class_638 world = new class_638(store);
        class_746 player = new class_746(world);
        net.minecraft.server.MinecraftServer.applyPlayerData(player, store.playerData);
        player.field_3913 = new class_743(client.field_1690);
        world.players.add(player);
        class_3222 sp = new class_3222(server.method_30002(), "Player");
        sp.shareInventory(player);
        sp.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
        server.method_30002().players.add(sp);
        server.method_3760().method_14571().add(sp);
        server.clientPlayer = player;
        server.method_39218(false, true, true);
        client.field_1687 = world;
        client.field_1724 = player;
        client.field_1761 = new class_636(client);
        client.field_1766 = server;
        client.stopHooks.add(server::stop);
        client.method_1507(null);
        server.start();
        System.out.println("[Server] Player joined the game; world '" + name + "' loaded");
    }
}
