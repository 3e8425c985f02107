// Stand-in for Minecraft's class_10817 (quad collection), built with class_10818; the stand-in draws nothing, so
// the quads are not kept.
package net.minecraft;

public class class_10817 {
    private class_10817() {
    }

    /** Stand-in for the quad collection builder. */
    public static class class_10818 {
        public class_10818 method_68053(class_2350 face, class_777 quad) {
            return this;
        }

        public class_10817 method_68050() {
            return new class_10817();
        }
    }
}
