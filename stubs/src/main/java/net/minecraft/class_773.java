// Stand-in for Minecraft's class_773 (block model shaper): the block state -> model map, missing model otherwise.
package net.minecraft;

import java.util.Map;

public class class_773 {
    private Map<class_2680, class_1087> field_4162;
    private final class_1087 missing;

    public class_773(Map<class_2680, class_1087> models, class_1087 missing) {
        this.field_4162 = models;
        this.missing = missing;
    }

    public class_1087 method_3335(class_2680 state) {
        return field_4162.getOrDefault(state, missing);
    }
}
