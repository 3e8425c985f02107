// Stand-in for Minecraft's class_783 (block element face): cull face, tint, texture reference, UVs and rotation.
package net.minecraft;

public record class_783(class_2350 cullForDirection, int tintIndex, String texture, class_10800 uvs, class_10821 rotation) {
    /** Stand-in for class_783.class_10800 (face UVs, 0..16). */
    public record class_10800(float minU, float minV, float maxU, float maxV) {
    }
}
