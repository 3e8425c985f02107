// Stand-in for Minecraft's class_1043 (image-backed texture): holds a name and its NativeImage pixels.
package net.minecraft;

import java.util.function.Supplier;

public class class_1043 extends class_1044 {
    private final Supplier<String> name;
    private class_1011 image;
    public int uploads;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.name = name;
        this.image = image;
    }

    public class_1043(Supplier<String> name, int width, int height, boolean clear) {
        this(name, new class_1011(width, height, clear));
    }

    public class_1011 method_4525() {
        return image;
    }

    /**
     * This only counts calls, while Minecraft's texture uploads its image to the GPU.
     */
    public void method_4524() {
        uploads++;
    }

    public String name() {
        return name.get();
    }
}
