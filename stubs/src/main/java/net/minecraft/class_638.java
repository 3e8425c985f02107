// Stand-in for Minecraft's class_638 (client world): the client's view of the same Store the integrated server uses.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(Store store) { super(store); }
}
