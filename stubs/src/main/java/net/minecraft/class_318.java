// Stand-in for Minecraft's class_318 (screenshot recorder): method_1663 copies a render target's colour pixels
// into a new NativeImage and hands it to the callback.
package net.minecraft;

import java.util.function.Consumer;

public class class_318 {
    public static void method_1663(class_276 target, Consumer<class_1011> callback) {
        class_1011 image = new class_1011(target.color.method_4307(), target.color.method_4323(), false);
        image.method_4317(target.color);
        callback.accept(image);
    }
}
