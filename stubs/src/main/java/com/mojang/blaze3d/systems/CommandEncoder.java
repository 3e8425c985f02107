// Stand-in for Blaze3d's CommandEncoder: texture writes copy pixels straight into the GpuTexture's level.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import net.minecraft.class_1011;

public class CommandEncoder {
    public void writeToTexture(GpuTexture texture, class_1011 image, int mip, int depth, int dstX, int dstY,
                               int width, int height, int srcX, int srcY) {
        class_1011 dst = texture.levels[mip];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst.method_61941(dstX + x, dstY + y, image.method_61940(srcX + x, srcY + y));
            }
        }
    }
}
