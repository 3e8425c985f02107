// Stand-in for Minecraft's class_1430 (cow): a passive living entity that stands where it is summoned.
package net.minecraft;

public class class_1430 extends class_1309 {
    public class_1430(class_1299<class_1430> type, class_1937 world) { super(type, world, 10.0f); }
}
