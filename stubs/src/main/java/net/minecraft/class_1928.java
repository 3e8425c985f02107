// Stand-in for Minecraft's class_1928 (game rules): made from a feature set; holds no rules the stand-in uses.
package net.minecraft;

public class class_1928 {
    public class_1928(class_7701 features) {}
}
