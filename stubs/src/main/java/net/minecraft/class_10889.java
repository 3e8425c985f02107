// Stand-in for Minecraft's class_10889 (block model part): baked quads plus a particle sprite.
package net.minecraft;

public interface class_10889 {
    class_1058 particleIcon();
}
