// Stand-in for Blaze3d's RenderSystem: gives the one (pixel-copying) device.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    public static GpuDevice getDevice() {
        return DEVICE;
    }
}
