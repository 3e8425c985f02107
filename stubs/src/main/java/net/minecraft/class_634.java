// Stand-in for Minecraft's class_634 (client play network handler): the integrated server shares the client's
// world and inventory, so a packet sent to it has nothing left to carry.
package net.minecraft;

public class class_634 {
    public void method_52787(class_2596<?> packet) {}
}
