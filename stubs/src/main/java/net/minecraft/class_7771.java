// Stand-in for Minecraft's class_7771 (frame size): a sprite's width and height.
package net.minecraft;

public record class_7771(int width, int height) {
}
