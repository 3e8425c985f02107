// Stand-in for Minecraft's class_1921 (render type): a named way of drawing.
package net.minecraft;

public class class_1921 {
    public static final class_1921 SOLID = new class_1921("solid");
    public static final class_1921 TRANSLUCENT = new class_1921("translucent");
    public final String name;

    public class_1921(String name) {
        this.name = name;
    }
}
