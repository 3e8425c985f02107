// Stand-in for Minecraft's class_5348 (formatted text): anything that has a plain string.
package net.minecraft;

public interface class_5348 {
    String getString();
}
