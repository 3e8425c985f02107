// Stand-in for Minecraft's class_2818 (world chunk): a 16x16 column of a world, addressed by chunk x/z.
package net.minecraft;

public class class_2818 {
    public final class_1937 world;
    public final int chunkX, chunkZ;

    public class_2818(class_1937 world, int chunkX, int chunkZ) { this.world = world; this.chunkX = chunkX; this.chunkZ = chunkZ; }

}
