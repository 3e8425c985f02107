// Stand-in for Minecraft's class_4076 (section position): block coordinate to 16-block section coordinate.
package net.minecraft;

public final class class_4076 {
    public static int method_18675(int blockCoord) {
        return blockCoord >> 4;
    }
}
