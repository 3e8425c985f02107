// Stand-in for Minecraft's class_1144 (sound manager): the map of known sound events (no audio).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1144 {
    private final Map<class_2960, class_1146> field_5588 = new HashMap<>();

    public class_1146 method_4869(class_2960 id) {
        return field_5588.get(id);
    }
}
