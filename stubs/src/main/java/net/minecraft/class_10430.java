// Stand-in for Minecraft's class_10430 (block model wrapper item model): tints, quads, render properties and the
// render type chosen per stack.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

public class class_10430 implements class_10439 {
    private final List<class_10401> tints;
    private final List<class_777> quads;
    private final class_10809 field_56961;
    private final Function<class_1799, class_1921> renderType;

    private class_10430(List<class_10401> tints, List<class_777> quads, class_10809 properties, Function<class_1799, class_1921> renderType) {
        this.tints = tints;
        this.quads = quads;
        this.field_56961 = properties;
        this.renderType = renderType;
    }

    /** Translucent when a quad's sprite has a partly transparent pixel, else solid. */
    private static Function<class_1799, class_1921> method_76558(List<class_777> quads) {
        for (class_777 q : quads) {
            class_1011 img = q.sprite().method_45851().image;
            for (int y = 0; y < img.method_4323(); y++)
                for (int x = 0; x < img.method_4307(); x++) {
                    int a = img.method_61940(x, y) >>> 24;
                    if (a > 0 && a < 255) return s -> class_1921.TRANSLUCENT;
                }
        }
        return s -> class_1921.SOLID;
    }
}
