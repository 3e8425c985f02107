// Stand-in for Minecraft's class_9779 (render tick counter): the partial tick of the frame being drawn.
package net.minecraft;

public class class_9779 {
    public float tickDelta = 1.0f;

    public float method_60637(boolean ignoreFreeze) {
        return tickDelta;
    }
}
