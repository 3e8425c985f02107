// Stand-in for Minecraft's class_634 (client play network handler): packets sent to the integrated server are recorded.
package net.minecraft;

public class class_634 {
    public Object lastPacket;

    public void method_52787(Object packet) { lastPacket = packet; }
}
