// Stand-in for Minecraft's class_1011 (NativeImage): a width x height array of ARGB pixels; PNG read through ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        // ImageIO also reads JPEG, GIF and BMP, but NativeImage accepts only PNG.
        if (img == null) throw new IOException("Not a PNG image");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_61940(int x, int y) {
        return pixels[y * width + x];
    }

    public void method_61941(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    /** Copies src's pixels (same size) into this image. */
    public void method_4317(class_1011 src) {
        System.arraycopy(src.pixels, 0, pixels, 0, Math.min(pixels.length, src.pixels.length));
    }

    /**
     * This frees nothing, while NativeImage frees its native memory here.
     */
    @Override
    public void close() {
    }
}
