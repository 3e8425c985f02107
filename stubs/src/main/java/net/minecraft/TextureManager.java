// Stand-in for Minecraft's texture manager (the type of class_310.method_1531(), never named by the project): the registered textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    public final Map<class_2960, class_1043> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id, texture);
    }
}
