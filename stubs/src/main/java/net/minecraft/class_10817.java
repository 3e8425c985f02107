// Stand-in for Minecraft's class_10817 (quad collection): baked quads by cull face, built with class_10818.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_10817 {
    public final Map<class_2350, List<class_777>> culled;

    private class_10817(Map<class_2350, List<class_777>> culled) {
        this.culled = culled;
    }

    /** Stand-in for the quad collection builder. */
    public static class class_10818 {
        private final Map<class_2350, List<class_777>> culled = new EnumMap<>(class_2350.class);

        public class_10818 method_68053(class_2350 face, class_777 quad) {
            culled.computeIfAbsent(face, f -> new ArrayList<>()).add(quad);
            return this;
        }

        public class_10817 method_68050() {
            return new class_10817(culled);
        }
    }
}
