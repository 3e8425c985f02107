// Stand-in for Minecraft's class_1059 (texture atlas): sprites from textures/block and textures/item packed in
// shelves into one pixel texture, plus the missing sprite.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1059 {
    private static final class_2960 MISSING = class_2960.method_60656("missingno");
    private static final int WIDTH = 1024;
    private final class_2960 location;
    private final Map<class_2960, class_1058> sprites = new HashMap<>();
    private final class_1058 missing;
    private final GpuTexture texture;
    private final int width, height;
    private int field_64245 = 5;

    public class_1059(class_2960 location, class_3304 resources) {
        this.location = location;
        List<class_7764> contents = new ArrayList<>();
        class_1011 missingImage = new class_1011(16, 16, false);
        for (int i = 0; i < 256; i++) missingImage.method_61941(i % 16, i / 16, (i % 16 < 8) == (i / 16 < 8) ? 0xFFF800F8 : 0xFF000000);
        contents.add(new class_7764(MISSING, new class_7771(16, 16), missingImage));
        for (String dir : List.of("textures/block", "textures/item")) {
            resources.listResources(dir, ".png").forEach((id, res) -> {
                // An image that fails to load is dropped silently here, while Minecraft's sprite
                // loader logs the failure.
                try (InputStream in = res.open()) {
                    class_1011 img = class_1011.method_4309(in);
                    String path = id.method_12832();
                    class_2960 spriteId = class_2960.method_60655(id.method_12836(), path.substring(9, path.length() - 4));
                    contents.add(new class_7764(spriteId, new class_7771(img.method_4307(), img.method_4323()), img));
                } catch (Exception ignored) {
                }
            });
        }
        contents.sort(Comparator.comparingInt((class_7764 c) -> -c.size.height()));
        int x = 0, y = 0, rowH = 0;
        int[][] pos = new int[contents.size()][];
        for (int i = 0; i < contents.size(); i++) {
            class_7771 s = contents.get(i).size;
            if (x + s.width() > WIDTH) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            pos[i] = new int[] {x, y};
            x += s.width();
            rowH = Math.max(rowH, s.height());
        }
        width = WIDTH;
        height = Integer.highestOneBit(Math.max(16, y + rowH) * 2 - 1);
        texture = new GpuTexture(location.toString(), width, height, field_64245);
        class_1058 miss = null;
        for (int i = 0; i < contents.size(); i++) {
            class_7764 c = contents.get(i);
            class_1058 sprite = new class_1058(location, c, width, height, pos[i][0], pos[i][1], 0);
            com.mojang.blaze3d.systems.RenderSystem.getDevice().createCommandEncoder().writeToTexture(
                    texture, c.image, 0, 0, pos[i][0], pos[i][1], c.size.width(), c.size.height(), 0, 0);
            if (c.method_45816() == MISSING) miss = sprite;
            else sprites.put(c.method_45816(), sprite);
        }
        missing = miss;
    }

    public class_1058 method_4608(class_2960 id) {
        return sprites.getOrDefault(id, missing);
    }

    public class_1058 method_73023() {
        return missing;
    }

    public GpuTexture method_68004() {
        return texture;
    }

    public class_2960 method_24106() {
        return location;
    }

    private int method_49713() {
        return width;
    }

    private int method_49714() {
        return height;
    }
}
