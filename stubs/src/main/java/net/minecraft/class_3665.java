// Stand-in for Minecraft's class_3665 (model bake settings), the rotation a face is baked with.
package net.minecraft;

public interface class_3665 {
}
