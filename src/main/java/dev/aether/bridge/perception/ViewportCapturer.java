package dev.aether.bridge.perception;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_310;

/**
 * Captures the client's main render target on the client thread, scales it to 512x288, encodes it as JPEG and
 * returns it Base64-encoded. Any failure completes the future exceptionally.
 */
public final class ViewportCapturer {
    public static final int WIDTH = 512;
    public static final int HEIGHT = 288;

    private ViewportCapturer() {}

    public static CompletableFuture<String> captureBase64Jpeg(class_310 client) {
        CompletableFuture<String> future = new CompletableFuture<>();
        Runnable capture = () -> {
            try {
                class_1011 frame = client.method_1522().color;
                BufferedImage scaled = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(frame.toBufferedImage(), 0, 0, WIDTH, HEIGHT, null);
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                if (!ImageIO.write(scaled, "jpg", jpeg)) throw new IllegalStateException("No JPEG encoder available");
                future.complete(Base64.getEncoder().encodeToString(jpeg.toByteArray()));
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        };
        if (client.method_18854()) capture.run();
        else client.execute(capture);
        return future;
    }
}
