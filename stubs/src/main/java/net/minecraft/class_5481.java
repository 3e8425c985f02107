// Stand-in for Minecraft's class_5481 (ordered text): a plain string ready to draw.
package net.minecraft;

public interface class_5481 {
    String getString();
}
