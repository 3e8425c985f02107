// Stand-in for Minecraft's class_10401 (item tint source): colours a tinted item quad.
package net.minecraft;

public interface class_10401 {
}
