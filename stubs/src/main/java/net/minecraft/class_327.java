// Stand-in for Minecraft's class_327 (text renderer): measures strings at a fixed 6 pixels a character.
package net.minecraft;

public class class_327 {
    public int method_1727(String text) {
        return text == null ? 0 : text.replaceAll("\u00a7.", "").length() * 6;
    }
}
