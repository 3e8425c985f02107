// Stand-in for Minecraft's class_796 (face bakery): bakes one face of a from..to box into a quad with atlas UVs.
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The rotation and part-rotation arguments and the face's own rotation are ignored here, while the
 * game's face bakery applies them to positions and UVs.
 */
public final class class_796 {
    public static class_777 method_3468(class_7775.class_12356 cache, Vector3fc from, Vector3fc to, class_783 face,
                                        class_1058 sprite, class_2350 dir, class_3665 rotation, class_789 partRotation,
                                        boolean shade, int lightEmission) {
        float[] lo = {from.x(), from.y(), from.z()}, hi = {to.x(), to.y(), to.z()};
        int axis = dir.method_10148() != 0 ? 0 : dir.method_10164() != 0 ? 1 : 2, a = (axis + 1) % 3, b = (axis + 2) % 3;
        float plane = dir.method_10148() + dir.method_10164() + dir.method_10165() > 0 ? hi[axis] : lo[axis];
        float[][] corners = {{lo[a], lo[b]}, {lo[a], hi[b]}, {hi[a], hi[b]}, {hi[a], lo[b]}};
        Vector3fc[] pos = new Vector3fc[4];
        for (int i = 0; i < 4; i++) {
            float[] p = new float[3];
            p[axis] = plane / 16f;
            p[a] = corners[i][0] / 16f;
            p[b] = corners[i][1] / 16f;
            pos[i] = cache.method_76676(new Vector3f(p[0], p[1], p[2]));
        }
        class_783.class_10800 uv = face.uvs();
        float du = sprite.u1 - sprite.u0, dv = sprite.v1 - sprite.v0;
        float[] uvs = {sprite.u0 + du * uv.minU() / 16f, sprite.v0 + dv * uv.minV() / 16f,
                sprite.u0 + du * uv.maxU() / 16f, sprite.v0 + dv * uv.maxV() / 16f};
        return new class_777(pos, uvs, dir, sprite, shade, lightEmission);
    }
}
