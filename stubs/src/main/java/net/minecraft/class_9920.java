// Stand-in for Minecraft's class_9920 (frame graph builder): handed to post chains; holds nothing.
package net.minecraft;

public class class_9920 {
}
