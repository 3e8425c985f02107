// Stand-in for Minecraft's class_7764 (sprite contents): a sprite's id, size and pixels.
package net.minecraft;

public class class_7764 {
    private final class_2960 id;
    public final class_7771 size;
    public final class_1011 image;

    public class_7764(class_2960 id, class_7771 size, class_1011 image) {
        this.id = id;
        this.size = size;
        this.image = image;
    }

    public class_2960 method_45816() {
        return id;
    }

    public void close() {
        image.close();
    }
}
