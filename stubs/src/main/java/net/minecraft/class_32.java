// Stand-in for Minecraft's class_32 (level storage, the type of class_310.method_1586()): the saves folder
// DIR/saves/<name>/level.json; method_230 tells whether a world was saved under a name.
package net.minecraft;

import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;

public class class_32 {
    public Path dir(String name) { return FabricLoader.getInstance().getGameDir().resolve("saves").resolve(name); }

    public boolean method_230(String name) { return Files.exists(dir(name).resolve("level.json")); }
}
