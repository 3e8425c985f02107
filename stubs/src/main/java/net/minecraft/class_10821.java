// Stand-in for Minecraft's class_10821 (quadrant): a UV rotation in quarter turns.
package net.minecraft;

public enum class_10821 {
    field_57029
}
