// Stand-in for Minecraft's class_1132 (integrated server): the singleplayer server; its player follows the client player.
package net.minecraft;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_746 clientPlayer;

    public class_1132(Path saveDir, String levelName, class_1937.Store store) { super(saveDir, levelName, store); }

    @Override protected void tick() {
        super.tick();
        class_746 c = clientPlayer;
        for (class_3222 p : playerManager.method_14571()) {
            if (c != null) { p.method_5814(c.method_23317(), c.method_23318(), c.method_23321()); p.method_36456(c.method_36454()); p.method_36457(c.method_36455()); }
        }
    }
}
