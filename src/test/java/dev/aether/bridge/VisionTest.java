/*
 * Calls get_surroundings twice in a client in a world, with and without include_vision. It checks
 * the image block's type and pixel size, and that the image is left out when not asked for.
 */
package dev.aether.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JOBS 5 (vision): include_vision adds a 512x288 image/jpeg content block to get_surroundings. */
class VisionTest {
    @Test
    void includeVisionAddsJpeg(@TempDir Path dir) throws Exception {
        try (GameProcess game = GameProcess.clientInWorld(dir)) {
            JsonObject r = game.tool("get_surroundings", "{\"radius\":2,\"include_vision\":true}").getAsJsonObject("result");
            // The image is expected as the second content block.
            JsonObject image = r.getAsJsonArray("content").get(1).getAsJsonObject();
            assertEquals("image/jpeg", image.get("mimeType").getAsString());
            // The data field is base64 text; decoding it and reading it as an image gives the
            // pixel size.
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.get("data").getAsString())));
            assertEquals(512, img.getWidth());
            assertEquals(288, img.getHeight());
            // Without include_vision, exactly one content block comes back.
            assertEquals(1, game.tool("get_surroundings", "{\"radius\":2}").getAsJsonObject("result").getAsJsonArray("content").size());
        }
    }
}
