// Stand-in for Minecraft's class_1569 (monster marker): entities implementing it are hostile.
package net.minecraft;

public interface class_1569 {
}
