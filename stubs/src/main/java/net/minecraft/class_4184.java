// Stand-in for Minecraft's class_4184 (camera): position and rotation set up each frame from the focused entity.
package net.minecraft;

import org.joml.Vector3f;

public class class_4184 {
    private boolean field_18719;
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw, pitch;
    private final Vector3f forward = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    /** Places the camera at the focused entity's eyes, looking its way. */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        // Unlike Minecraft, which pulls a third-person camera back from the eyes and turns it
        // round for an inverse view, this stub only stores the flag and ignores inverseView.
        field_18719 = thirdPerson;
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        class_243 eye = focusedEntity.method_5836(tickDelta);
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        forward.set((float) (-Math.sin(y) * Math.cos(p)), (float) -Math.sin(p), (float) (Math.cos(y) * Math.cos(p)));
        left.set((float) Math.cos(y), 0, (float) Math.sin(y));
        forward.cross(left, up);
    }

    protected void method_19327(double x, double y, double z) {
        pos = new class_243(x, y, z);
    }

    public class_243 method_71156() {
        return pos;
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }

    public Vector3f method_19335() {
        return forward;
    }

    public Vector3f method_19336() {
        return up;
    }

    public Vector3f method_35689() {
        return left;
    }
}
