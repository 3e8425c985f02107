/*
 * Captures the frame through class_318.method_1663 on the client thread. When method_18854 is
 * false, the capture is queued with client.execute. The frame is copied pixel by pixel into an RGB
 * image, stretched to a fixed 512x288 (16:9) size with bilinear scaling and JPEG-encoded. The
 * future completes with Base64 text or with the first error from either stage.
 */
package dev.aether.bridge.perception;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_318;

/**
 * Takes a screenshot of the client's main render target on the client thread (the game hands the frame to a
 * callback), scales it to 512x288, encodes it as JPEG and returns it Base64-encoded. Any failure completes the
 * future exceptionally.
 */
public final class ViewportCapturer {
    public static final int WIDTH = 512;
    public static final int HEIGHT = 288;

    private ViewportCapturer() {}

    public static CompletableFuture<String> captureBase64Jpeg(class_310 client) {
        CompletableFuture<String> future = new CompletableFuture<>();
        Runnable capture = () -> {
            try {
                class_318.method_1663(client.method_1522(), frame -> {
                    // try-with-resources closes the frame even when the copy or the encoding
                    // fails.
                    try (frame) {
                        BufferedImage full = new BufferedImage(frame.method_4307(), frame.method_4323(), BufferedImage.TYPE_INT_RGB);
                        for (int y = 0; y < full.getHeight(); y++)
                            for (int x = 0; x < full.getWidth(); x++) full.setRGB(x, y, frame.method_61940(x, y));
                        // The target size ignores the frame's own aspect ratio. A frame that is
                        // not 16:9 is therefore stretched.
                        BufferedImage scaled = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = scaled.createGraphics();
                        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                        g.drawImage(full, 0, 0, WIDTH, HEIGHT, null);
                        g.dispose();
                        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                        // ImageIO.write returns false, not throwing, when no writer exists for the
                        // format. The check turns that into a failed future.
                        if (!ImageIO.write(scaled, "jpg", jpeg)) throw new IllegalStateException("No JPEG encoder available");
                        future.complete(Base64.getEncoder().encodeToString(jpeg.toByteArray()));
                    } catch (Throwable t) {
                        future.completeExceptionally(t);
                    }
                });
            } catch (Throwable t) {
                // This catches failures that happen before the frame callback runs, such as
                // method_1663 itself throwing.
                future.completeExceptionally(t);
            }
        };
        if (client.method_18854()) capture.run();
        else client.execute(capture);
        return future;
    }
}
