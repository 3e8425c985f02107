// Stand-in for Minecraft's class_4071 (overlay, e.g. the loading overlay): the stand-in never shows one.
package net.minecraft;

public class class_4071 {
}
