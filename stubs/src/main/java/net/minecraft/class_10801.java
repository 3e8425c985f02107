// Stand-in for Minecraft's class_10801 (simple model part): a quad collection, ambient-occlusion flag and particle sprite.
package net.minecraft;

public record class_10801(class_10817 quads, boolean useAmbientOcclusion, class_1058 particleIcon) implements class_10889 {
}
