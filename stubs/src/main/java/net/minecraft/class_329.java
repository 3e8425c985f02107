// Stand-in for Minecraft's class_329 (in-game HUD): overlay and chat messages are printed to standard output as "[CHAT] ...".
package net.minecraft;

public class class_329 {
    public void method_1758(class_2561 message, boolean tinted) {
        System.out.println("[CHAT] " + message.getString());
    }
}
