// Stand-in for Minecraft's class_11701 (atlas manager, the type of class_310.method_72703()): the block and item
// atlases, stitched from the client resource manager's block and item textures.
package net.minecraft;

import java.util.Map;

public class class_11701 {
    private final Map<class_2960, class_1059> atlases;

    public class_11701() {
        class_3304 resources = class_310.method_1551().resourceManager;
        atlases = Map.of(class_10725.field_56382, new class_1059(class_10725.field_56382, resources),
                class_10725.field_64477, new class_1059(class_10725.field_64477, resources));
    }

    public class_1059 method_73025(class_2960 id) {
        return atlases.get(id);
    }
}
