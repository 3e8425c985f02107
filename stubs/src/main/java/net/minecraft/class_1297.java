// Stand-in for Minecraft's class_1297 (entity): position, rotation, velocity, bounding box and plain block collision.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected double x, y, z;
    protected float yaw, pitch;
    protected class_243 velocity = class_243.field_1353;
    protected boolean onGround, sprinting, removed;
    public boolean field_5976;
    private final UUID uuid = UUID.randomUUID();

    protected class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.world = world; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public int method_31477() { return class_3532.method_15357(x); }
    public int method_31478() { return class_3532.method_15357(y); }
    public int method_31479() { return class_3532.method_15357(z); }
    public class_2338 method_24515() { return new class_2338(method_31477(), method_31478(), method_31479()); }
    public class_243 method_73189() { return new class_243(x, y, z); }
    /**
     * Eye height is 0.9 of the type's height for every type, while Minecraft gives each entity
     * type its own eye height.
     */
    public double method_23320() { return y + type.height * 0.9; }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    /**
     * The tickDelta argument is ignored, while Minecraft interpolates between the previous and
     * current position.
     */
    public class_243 method_5836(float tickDelta) { return method_33571(); }
    public UUID method_5667() { return uuid; }
    public class_1299<?> method_5864() { return type; }
    public void setWorld(class_1937 w) { world = w; }
    public class_238 method_5829() { return boxAt(x, y, z); }
    public boolean method_5805() { return !removed; }
    public void method_31472() { removed = true; if (world != null) world.removeEntity(this); }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public class_243 method_18798() { return velocity; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }
    public boolean method_24828() { return onGround; }
    /**
     * This is always false, while Minecraft reads the entity's sneaking flag.
     */
    public boolean method_5715() { return false; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean s) { sprinting = s; }
    public class_2350 method_5735() { return class_2350.method_10150(yaw); }
    /**
     * Only a water block at the feet counts here, while Minecraft checks the fluid in the entity's
     * box.
     */
    public boolean method_5799() {
        return world != null && world.method_8320(method_24515()).method_26204() == class_2246.field_10382;
    }
    public double method_5858(class_1297 e) { return method_73189().method_1025(e.method_73189()); }

    /** Mouse turn (0.15 degrees per unit, pitch kept within ±90). */
    public void method_5872(double dx, double dy) {
        pitch = class_3532.method_15363(pitch + (float) (dy * 0.15), -90.0f, 90.0f);
        yaw += (float) (dx * 0.15);
    }

    /**
     * This does nothing, while Minecraft's entity tick runs its base tick.
     */
    public void method_5773() {}

    private class_238 boxAt(double px, double py, double pz) {
        double w = type.width / 2;
        return new class_238(px - w, py, pz - w, px + w, py + type.height, pz + w);
    }

    /** True when the box would overlap a block with collision. */
    protected boolean collides(double px, double py, double pz) {
        class_238 b = boxAt(px, py, pz);
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int bx = class_3532.method_15357(b.field_1323); bx <= class_3532.method_15357(b.field_1320 - 1e-7); bx++)
            for (int by = class_3532.method_15357(b.field_1322); by <= class_3532.method_15357(b.field_1325 - 1e-7); by++)
                for (int bz = class_3532.method_15357(b.field_1321); bz <= class_3532.method_15357(b.field_1324 - 1e-7); bz++)
                    if (!world.method_8320(p.method_10103(bx, by, bz)).method_26220(world, p).method_1110()) return true;
        return false;
    }

    /** Moves along y, then x, then z; a blocked axis stops (landing on a block top sets onGround). */
    protected void move(double dx, double dy, double dz) {
        onGround = false;
        int n = Math.max(1, (int) Math.ceil(Math.abs(dy) / 0.5));
        for (int i = 0; i < n; i++) {
            double step = dy / n;
            if (!collides(x, y + step, z)) { y += step; continue; }
            if (step < 0) {
                double top = Math.floor(y + step) + 1;
                if (top <= y && !collides(x, top, z)) y = top;
                onGround = true;
            }
            velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
            break;
        }
        field_5976 = false;
        if (!collides(x + dx, y, z)) x += dx; else field_5976 = true;
        if (!collides(x, y, z + dz)) z += dz; else field_5976 = true;
    }
}
