// Stand-in for Minecraft's class_1309 (living entity): health, hurt time, head yaw, jump, hand swing and equipment.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private float health;
    public int field_6235;
    public float field_6241;

    protected class_1309(class_1299<?> type, class_1937 world, float health) { super(type, world); this.health = health; }

    public float method_6032() { return health; }
    public void method_6033(float h) { health = Math.max(0, h); }

    /** Takes health away; at 0 the entity is removed. */
    public void hurt(float amount) {
        method_6033(health - amount);
        field_6235 = 10;
        if (health <= 0) method_31472();
    }

    /** Jump: an upward velocity of 0.42. */
    public void method_6043() { method_18800(velocity.field_1352, 0.42, velocity.field_1350); }
    public void method_6104(class_1268 hand) {}
    public class_1799 method_6047() { return class_1799.field_8037; }

    @Override public void method_5773() { if (field_6235 > 0) field_6235--; }
}
