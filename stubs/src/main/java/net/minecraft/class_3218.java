// Stand-in for Minecraft's class_3218 (server world): the server's view of a world Store.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218(Store store) { super(store); }
}
