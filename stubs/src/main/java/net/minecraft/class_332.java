// Stand-in for Minecraft's class_332 (GUI graphics): draws nothing, records the text and items drawn into a frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        // Text colours are ARGB: text whose colour has alpha 0 is not drawn.
        if (!text.isBlank() && color >>> 24 != 0) texts.add(text.replaceAll("\u00a7.", ""));
        return x + font.method_1727(text);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        texts.add("[item " + stack + "]");
    }
}
