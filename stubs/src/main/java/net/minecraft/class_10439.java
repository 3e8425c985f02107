// Stand-in for Minecraft's class_10439 (item model): what an item stack is drawn with.
package net.minecraft;

public interface class_10439 {
}
