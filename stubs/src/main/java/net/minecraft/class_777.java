// Stand-in for Minecraft's class_777 (baked quad): four corner positions, their atlas UVs, face, sprite and shading.
package net.minecraft;

import org.joml.Vector3fc;

public record class_777(Vector3fc[] positions, float[] uvs, class_2350 direction, class_1058 sprite, boolean shade, int lightEmission) {
}
