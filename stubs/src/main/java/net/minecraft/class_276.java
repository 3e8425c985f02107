// Stand-in for Minecraft's class_276 (render target): the main frame's colour pixels (cleared to sky colour; the
// stand-in draws no world).
package net.minecraft;

public class class_276 {
    public final class_1011 color = new class_1011(854, 480, false);

    public class_276() {
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 854; x++) color.method_61941(x, y, y < 240 ? 0xFF78A7FF : 0xFF5B8731);
    }
}
