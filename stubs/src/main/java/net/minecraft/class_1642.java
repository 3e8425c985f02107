// Stand-in for Minecraft's class_1642 (zombie): a hostile living entity that stands where it is summoned.
package net.minecraft;

public class class_1642 extends class_1309 implements class_1569 {
    public class_1642(class_1299<class_1642> type, class_1937 world) { super(type, world, 20.0f); }
}
