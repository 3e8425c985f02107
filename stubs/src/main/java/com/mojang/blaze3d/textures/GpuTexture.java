// Stand-in for Blaze3d's GpuTexture: a plain holder of the pixels of each mip level (no GPU).
package com.mojang.blaze3d.textures;

import net.minecraft.class_1011;

public class GpuTexture {
    public final class_1011[] levels;

    public GpuTexture(String label, int width, int height, int mipLevels) {
        this.levels = new class_1011[mipLevels];
        for (int i = 0; i < mipLevels; i++) levels[i] = new class_1011(Math.max(1, width >> i), Math.max(1, height >> i), true);
    }
}
