// Stand-in for Minecraft's class_1702 (hunger manager): a food level.
package net.minecraft;

public class class_1702 {
    private int food = 20;

    public int method_7586() { return food; }
}
